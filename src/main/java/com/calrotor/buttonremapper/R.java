package com.calrotor.buttonremapper;

public final class R {
	public static final class drawable {
	    public static final int about=0x7f020000;
	    public static final int help=0x7f020001;
	    public static final int icon=0x7f020002;
	    public static final int icon2=0x7f020003;
	    public static final int restore=0x7f020004;
	    public static final int settings=0x7f020005;
	    public static final int warning=0x7f020006;
	}

	public static final class string {
	    public static final int about_market=0x7f060002;
		public static final int hello=0x7f060000;
	    public static final int app_name=0x7f060001;
	}
	
	public static final class layout {
	    public static final int about=0x7f030000;
	    public static final int edit=0x7f030001;
	    public static final int help=0x7f030002;
	    public static final int main=0x7f030003;
	    public static final int row_key=0x7f030004;
	}
	
	public static final class id {
	    public static final int about_market=0x7f080000;
	    public static final int binding=0x7f08000b;
	    public static final int btApply=0x7f080008;
	    public static final int btCancel=0x7f080005;
	    public static final int btSave=0x7f080004;
	    public static final int key=0x7f080009;
	    public static final int keyName=0x7f080001;
	    public static final int list=0x7f080007;
	    public static final int menu_about=0x7f080010;
	    public static final int menu_help=0x7f08000d;
	    public static final int menu_restore=0x7f08000e;
	    public static final int menu_settings=0x7f08000f;
	    public static final int originalBinding=0x7f08000a;
	    public static final int spinnerAction=0x7f080002;
	    public static final int spinnerState=0x7f080003;
	    public static final int state=0x7f08000c;
	    public static final int txt=0x7f080006;
	}
	
	public static final class menu {
	    public static final int menu=0x7f070000;
	}
	
	public static final class array {
	    public static final int actions=0x7f050000;
	}	
	
	public static final class attr {
	}
	
	public static final class xml {
	    public static final int settings=0x7f040000;
	}	
}
