/*
 * Stand-in for libxzlib, the xz decompression library the game's runtime links, which is not part of this project. DodNative or
 * DodHotIl2cpp loads it before its own natives; none of its functions is called from Java.
 */
int xzlib_stand_in_loaded = 1;
