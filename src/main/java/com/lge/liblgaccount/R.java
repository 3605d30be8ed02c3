package com.lge.liblgaccount;

public final class R {

	public static final class string {

		public static final int OP_Host		= 0x7f0701ad;
		public static final int OP_Index	= 0x7f0701ae;
		public static final int OP_Key		= 0x7f0701af;
		public static final int OP_Secret	= 0x7f0701b0;

		public static final int QA_Host		= 0x7f0701b1;
		public static final int QA_Index	= 0x7f0701b2;
		public static final int QA_Key		= 0x7f0701b3;
		public static final int QA_Secret	= 0x7f0701b4;

		public static final int ST_Host		= 0x7f0701b5;
		public static final int ST_Index	= 0x7f0701b6;
		public static final int ST_Key		= 0x7f0701b7;
		public static final int ST_Secret	= 0x7f0701b8;

	}

}
