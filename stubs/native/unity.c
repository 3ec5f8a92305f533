/*
 * Stand-in for libunity, Unity's libunity, the engine itself, which is not part of this project. DodNative or
 * DodHotIl2cpp loads it before its own natives; none of its functions is called from Java.
 */
int unity_stand_in_loaded = 1;
