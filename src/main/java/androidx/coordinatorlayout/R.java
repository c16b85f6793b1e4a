package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int coordinatorLayoutStyle = 2130968915;
        public static int keylines = 2130969217;
        public static int layout_anchor = 2130969232;
        public static int layout_anchorGravity = 2130969233;
        public static int layout_behavior = 2130969234;
        public static int layout_dodgeInsetEdges = 2130969283;
        public static int layout_insetEdge = 2130969293;
        public static int layout_keyline = 2130969294;
        public static int statusBarBackground = 2130969644;

        private attr() {
        }
    }

    public static final class id {
        public static int bottom = 2131296353;
        public static int end = 2131296447;
        public static int left = 2131296510;
        public static int none = 2131296604;
        public static int right = 2131296657;
        public static int start = 2131296720;
        public static int top = 2131296774;

        private id() {
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 2131952745;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = {
                2130969217, 2130969644
        };
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int[] CoordinatorLayout_Layout = {
                16842931, 2130969232, 2130969233, 2130969234,
                2130969283, 2130969293, 2130969294
        };

        private styleable() {
        }
    }
}
