/*
 * Stand-in for libmono, the Mono runtime, which is not part of this project. DodNative or
 * DodHotIl2cpp loads it before its own natives; none of its functions is called from Java.
 */
int mono_stand_in_loaded = 1;
