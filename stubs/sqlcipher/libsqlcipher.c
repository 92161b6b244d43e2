/*
 * Stand-in for SQLCipher's native library, built for this host so that
 * System.loadLibrary("sqlcipher") succeeds on the JVM; the work is done by the
 * framework SQLite behind SupportOpenHelperFactory's stand-in.
 */
