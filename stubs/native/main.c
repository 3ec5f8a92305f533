/*
 * Stand-in for libmain, Unity's libmain, the engine's loader, which is not part of this project. DodNative or
 * DodHotIl2cpp loads it before its own natives; none of its functions is called from Java.
 */
int main_stand_in_loaded = 1;
