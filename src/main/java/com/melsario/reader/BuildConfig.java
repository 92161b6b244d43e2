package com.melsario.reader;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("true");
	public static final String APPLICATION_ID = "com.melsario.reader";
	public static final String BUILD_TYPE = "debug";
	public static final int VERSION_CODE = 1;
	public static final String VERSION_NAME = "1.0.0";
	public static final String API_BASE_URL = "https://news-api.example/";
	public static final String API_HOST = "news-api.example";
	public static final String[] CERT_PINS_SHA256 = {
			"sha256/kIdp6NNEd8wsugYyyIYFsi1ylMCED3hZbSR8ZFsa/A4=",
			"sha256/0EV7+JtTXOoUo3duzaq2uZITKBpL+t9Ixi6/LwzQYeM=",
			"sha256/mEflZT5enoR1FuXLgYYGqnVEoZvmf9c2bVBpiOjYQ0c=",
			"sha256/7KUNWtW/VdB8enSVS4qASeGtOtBs+D2upTD4qE+Af+Q=",
			"sha256/RhN9B17UMpyRK059tZ8In7V4KH2mEXr5r2U7ELSB+PY=",
			"sha256/C5+lpZ7tcVwmwQIMcRtPbsQtWLABXhQzejna0wHFr8M=",
			"sha256/diGVwiVYbubAI3RW4hB9xU8e/CH2GnkuvVFZE8zmgzI="
	};
}
