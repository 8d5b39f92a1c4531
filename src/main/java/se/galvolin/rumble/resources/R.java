package se.galvolin.rumble.resources;

public final class R {
    public R() {
    }

    public static final class drawable {
        public static final int notification_icon = 2130837655;

        public drawable() {
        }
    }
}
