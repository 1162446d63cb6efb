package stream.fantasyradio.player;

public final class R {

    public static final class color {
        public static int launcher_background = 2130837508;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_FantasyRadio = 2131361806;

        private style() {
        }
    }

    private R() {
    }
}
