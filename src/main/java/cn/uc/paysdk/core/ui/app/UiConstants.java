/*
 * Collects the sizes, text sizes and colours shared by the payment UI, grouped into nested holders
 * by component. Some colours are ARGB ints parsed with Color.parseColor when a class loads. Others
 * are hex strings that callers parse themselves, as TitleMorePopupMenu does with PopupSizes.
 * Several fields are static but not final, so any code can change them for every later reader.
 */
package cn.uc.paysdk.core.ui.app;

import android.graphics.Color;

/**
 * UI常量
 */
public class UiConstants {
    public final static float TEXT_SIZE_LARGE = 16f;

    public final static float CORNER_RADIUS = 8f;

    /**
     * These match the dark and grey values that ReduceInfoView parses for its own text.
     */
    public final static int TEXT_DARK = Color.parseColor("#333333");
    public final static int TEXT_GRAY = Color.parseColor("#999999");

    /**
     * ICON_SIZE and PADDING_SIZE are not final: an assignment anywhere changes the value for every
     * later reader.
     */
    public static float ICON_SIZE = 16f;

    public final static float MAX_WIDTH = 400f;

    public static float PADDING_SIZE = 16f;

    public static class CardStyles {
        /**
         * Copies AccentColors.ORANGE_DARK when CardStyles loads, so it equals
         * PriceSizes.PRICE_COLOR (#ff6600).
         */
        public final static int ACCENT_COLOR = AccentColors.ORANGE_DARK;
        /**
         * RADIUS, HEIGHT, WIDTH and ELEVATION are mutable statics, unlike the final ones beside
         * them.
         */
        public static int RADIUS = 20;
        public static float HEIGHT = 65f;
        public static float WIDTH = 20f;
        public static float ELEVATION = 8f;

        public static class CardTextStyle {
            /**
             * TEXT_SIZE_A is an int, while the other text sizes here are floats.
             */
            public final static int TEXT_SIZE_A = 32;
            public final static float TEXT_SIZE_B = 14f;
            public final static float TEXT_SIZE_C = 20f;
            public final static float TEXT_SIZE_D = 24f;
            public final static float TEXT_SIZE_E = 12f;
            public final static int TEXT_COLOR_DARK = Color.parseColor("#333333");
            public final static int BG_COLOR_LIGHT = Color.parseColor("#fff2e5");
            public final static int TEXT_COLOR_GRAY = Color.parseColor("#999999");
        }

        /**
         * A non-static inner class may still declare these static final constants, and they are
         * read without any instance.
         */
        public class CardSpacing {
            public final static float PAD_A = 6f;
            public final static float PAD_B = 5f;
            public final static float PAD_C = 10f;
            public final static float PAD_D = 20f;
            public final static float PAD_E = 16f;
            public final static float PAD_F = 16f;
            public final static float PAD_G = 20f;
            public final static float PAD_H = 14f;
        }
    }

    public static class PriceSizes {
        public static final float PRICE_SIZE_LARGE = 32f;

        public static final float PRICE_SIZE_SMALL = 12f;

        public final static int PRICE_PADDING = 20;

        public final static float PRICE_MARGIN = 20f;

        public final static float PRICE_WIDTH = 60f;

        public final static int PRICE_COLOR = Color.parseColor("#ff6600");
    }

    public static class BadgeStyles {
        public final static float RADIUS_BADGE = 20f;

        /**
         * The leading 00 of this eight-digit ARGB hex is alpha, so the badge fill is fully
         * transparent.
         */
        public final static String BADGE_BG_HEX = "#00ffffff";
        public final static String BADGE_BORDER_HEX = "#dadada";
        public final static int BADGE_HEIGHT = 45;

        public static class BadgeColors {
            public final static int BADGE_ORANGE = Color.parseColor("#f67b29");
        }
    }

    public static class ButtonSizes {

        public final static float BUTTON_HEIGHT = 38f;

        public final static float BUTTON_RADIUS = 20f;

        public final static float BUTTON_SPACE = 6f;

        public final static float BUTTON_PADDING = 15f;
    }

    public static class BannerSizes {

        public final static float BANNER_HEIGHT = 50f;

        public final static float BANNER_TEXT_SIZE = 16f;

        public final static float BANNER_PADDING = 16f;

        public final static float BANNER_MARGIN = 20f;

        /**
         * The banner title takes the dark text colour #333333.
         */
        public final static int BANNER_TEXT_COLOR = UiConstants.TEXT_DARK;
    }

    public static class LayoutSizes {

        public final static int PADDING_LARGE = 20;

        public final static int SPACE_S = 8;

        public final static int HEIGHT_TALL = 40;

        public final static String DIVIDER_COLOR = "#cccccc";

        /**
         * SPACE_XS takes SPACE_S's value of 8.
         */
        public final static int SPACE_XS = SPACE_S;

        public final static int TEXT_SIZE_SMALL = 14;

        public final static int TEXT_SIZE_NORMAL = 13;

        /**
         * TEXT_SIZE_MEDIUM and TEXT_SIZE_DEFAULT both take TEXT_SIZE_NORMAL's value of 13.
         */
        public final static int TEXT_SIZE_MEDIUM = TEXT_SIZE_NORMAL;

        /**
         * Copied once when the class loads and not final. Reassigning it later changes only this
         * field, not TEXT_SIZE_NORMAL.
         */
        public static int TEXT_SIZE_DEFAULT = TEXT_SIZE_NORMAL;

        public final static int BORDER_WIDTH = 1;
    }

    public static class AccentColors {
        public final static int ORANGE_LIGHT = Color.parseColor("#ff8800");
        public final static int ORANGE_DARK = Color.parseColor("#ff6600");
        /**
         * An inner class holding only float constants, which are read as
         * AccentColors.OffsetSizes.SIZE_XL and so on.
         */
        public class OffsetSizes {
            public final static float SIZE_XL = 50f;
            public final static float SIZE_L = 30f;
            public final static float SIZE_M = 10f;
            public final static float SIZE_S = 5f;
            public final static float SIZE_XS = 18f;
            public final static float SIZE_XXS = 12f;
        }
    }

    public static class PopupSizes {
        /**
         * WIDTH is in dp: TitleMorePopupMenu passes it through dpToPx for both the popup root and
         * the list.
         */
        public final static int WIDTH = 160;
        public final static int HEIGHT = 45;
        public final static int PADDING_TOP = 20;
        public final static int CORNER = 8;
        public final static String TEXT_GRAY_HEX = "#999999";
        public final static String TEXT_DARK_HEX = "#333333";
        public final static float TEXT_SIZE = 14;
        /**
         * These are hex strings that callers parse. BG_COLOR_HEX and BORDER_COLOR_HEX fill and
         * outline the popup frame, and the border colour also draws the list dividers.
         */
        public final static String BG_COLOR_HEX = "#fafbfc";
        public final static String BG_GRAY_HEX = "#f1f1f1";
        public final static String BORDER_COLOR_HEX = "#e6e6e6";
        /**
         * TitleMorePopupMenu applies MARGIN as raw pixels above and below the list, not as dp.
         */
        public final static int MARGIN = 4;
    }

    /**
     * Like CardSpacing, these inner classes hold only constants, so their fields are read without
     * creating instances.
     */
    public class SpacingSizes {
        public final static float MARGIN_BASE = 4f;
        public class InnerSpacing {
            public final static int PADDING_VALUE = 16;
            public final static int PADDING_INNER = 16;
        }
    }

}
