package com.melsario.reader;

public final class R {
	
	private R() {}

	public static final class drawable {
		public static int ic_launcher_background = 0x7f08006d;
		public static int ic_launcher_foreground = 0x7f08006e;
		public static int ic_stat_melsario = 0x7f080072;

		private drawable() {}
	}

	public static final class mipmap {
		public static int ic_launcher = 0x7f0d0000;
		public static int ic_launcher_round = 0x7f0d0001;

		private mipmap() {}
	}

	public static final class string {
		public static int app_name = 0x7f100003;
		public static int channel_breaking_desc = 0x7f10000b;
		public static int channel_breaking_name = 0x7f10000c;
		public static int channel_district_desc = 0x7f10000d;
		public static int channel_district_name = 0x7f10000e;

		private string() {}
	}

	public static final class style {
		public static int Theme_MelsarioReader = 0x7f110030;

		private style() {}
	}

	public static final class xml {
		public static int backup_rules = 0x7f130000;
		public static int data_extraction_rules = 0x7f130001;
		public static int network_security_config = 0x7f130003;

		private xml() {}
	}
}
