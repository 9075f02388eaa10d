package fun.harshit.keelflow;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131034118;
        public static int ic_launcher_foreground = 2131034119;
        public static int ic_stat_flow = 2131034120;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_round = 2131361793;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131427329;
        public static int listener_desc = 2131427344;
        public static int tile_label = 2131427414;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_KeelFlow = 2131492874;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131623936;

        private xml() {
        }
    }
}
