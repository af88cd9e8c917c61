package es.fentavex.hydra;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020087;
        public static final int time=0x7f020095;
        public static final int close_cross=0x7f020028;
    };
    public static final class layout {
        public static final int date_picker=0x7f03001d;
    };
    public static final class id {
        public static final int date_picker=0x7f0d008a;
        public static final int time_picker=0x7f0d008b;
        public static final int date_time_set=0x7f0d008c;
    };
};
