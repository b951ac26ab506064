package de.mivotor.fontinator;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f02008d;
    }
    public static final class id {
        public static final int lowercase = 0x7f0c002a;
        public static final int none = 0x7f0c000f;
        public static final int uppercase = 0x7f0c002b;
    }
    public static final class styleable {
        public static final int[] Typefaceable = {
            0x7f0100e1, 0x7f0100e2, 0x7f0100e3,
            0x7f0100e4
        };
        public static final int Typefaceable_font = 0;
        public static final int Typefaceable_html = 3;
        public static final int Typefaceable_letterSpace = 1;
        public static final int Typefaceable_textTransform = 2;
    }
    public static final class attr {
        public static final int font=0x7f0100e1;
        public static final int html=0x7f0100e4;
        public static final int letterSpace=0x7f0100e2;
        public static final int textTransform=0x7f0100e3;
    }
}
