package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int cardBackgroundColor = 2130968738;
        public static int cardCornerRadius = 2130968739;
        public static int cardElevation = 2130968740;
        public static int cardMaxElevation = 2130968742;
        public static int cardPreventCornerOverlap = 2130968743;
        public static int cardUseCompatPadding = 2130968744;
        public static int cardViewStyle = 2130968745;
        public static int contentPadding = 2130968905;
        public static int contentPaddingBottom = 2130968906;
        public static int contentPaddingLeft = 2130968908;
        public static int contentPaddingRight = 2130968909;
        public static int contentPaddingTop = 2130968911;

        private attr() {
        }
    }

    public static final class color {
        public static int cardview_dark_background = 2131099693;
        public static int cardview_light_background = 2131099694;
        public static int cardview_shadow_end_color = 2131099695;
        public static int cardview_shadow_start_color = 2131099696;

        private color() {
        }
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165269;
        public static int cardview_default_elevation = 2131165270;
        public static int cardview_default_radius = 2131165271;

        private dimen() {
        }
    }

    public static final class style {
        public static int Base_CardView = 2131951632;
        public static int CardView = 2131951904;
        public static int CardView_Dark = 2131951905;
        public static int CardView_Light = 2131951906;

        private style() {
        }
    }

    public static final class styleable {
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;
        /**
         * Attributes that can be used with a CardView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CardView_android_minWidth androidx.cardview:android_minWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_android_minHeight androidx.cardview:android_minHeight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardBackgroundColor androidx.cardview:cardBackgroundColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardCornerRadius androidx.cardview:cardCornerRadius}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardElevation androidx.cardview:cardElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardMaxElevation androidx.cardview:cardMaxElevation}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardPreventCornerOverlap androidx.cardview:cardPreventCornerOverlap}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_cardUseCompatPadding androidx.cardview:cardUseCompatPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPadding androidx.cardview:contentPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingBottom androidx.cardview:contentPaddingBottom}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingLeft androidx.cardview:contentPaddingLeft}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingRight androidx.cardview:contentPaddingRight}</code></td><td></td></tr>
         * <tr><td><code>{@link #CardView_contentPaddingTop androidx.cardview:contentPaddingTop}</code></td><td></td></tr>
         * </table>
         *
         * @see #CardView_android_minWidth
         * @see #CardView_android_minHeight
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static int[] CardView = {
                16843071, 16843072, 2130968738, 2130968739,
                2130968740, 2130968742, 2130968743, 2130968744,
                2130968905, 2130968906, 2130968908, 2130968909,
                2130968911
        };

        private styleable() {
        }
    }
}
