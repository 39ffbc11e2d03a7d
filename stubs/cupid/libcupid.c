/*
 * Stand-in for the ad engine's native libraries that CupidJni loads by path (libcupid.so and the
 * libraries loaded beside it: libmctocurl, libcurl, openssl, baselib ...): a library that loads
 * and holds no engine. The engine's answers to CupidJni's natives are the test shadow
 * src/test/java/com/norvabex/cupid/ShadowCupidJni.java. The build compiles it to
 * target/native/libcupid.so.
 */
int JNI_OnLoad(void *vm, void *reserved) {
    return 0x00010006; /* JNI_VERSION_1_6 */
}
