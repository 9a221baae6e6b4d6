/*
 * Holds the app's shared constants: lookup key strings, request and result codes, rotation angles,
 * the four logo corner positions, and per-brand tables. FACTORY_LOGO, FACTORY_COLOR and
 * FACTORY_INTENT each hold fourteen entries in one brand order, so a single index selects a
 * brand's logo, colour and screen. Each brand also has a SOURCE_ array of drawables and a NAME_
 * array of labels of equal length, where label i names image i. All members are static, and the
 * arrays are built together when C is first initialized.
 */
package com.landeno.watermark;

import android.content.Intent;

import com.landeno.watermark.i.BiliActivity;
import com.landeno.watermark.i.GoogleActivity;
import com.landeno.watermark.i.HuaweiActivity;
import com.landeno.watermark.i.LGActivity;
import com.landeno.watermark.i.LeActivity;
import com.landeno.watermark.i.MeizuActivity;
import com.landeno.watermark.i.MicrosoftActivity;
import com.landeno.watermark.i.MotoActivity;
import com.landeno.watermark.i.NubiaActivity;
import com.landeno.watermark.i.OneplusActivity;
import com.landeno.watermark.i.SamsungActivity;
import com.landeno.watermark.i.SmartisanActivity;
import com.landeno.watermark.i.SonyActivity;
import com.landeno.watermark.i.XiaomiActivity;
import com.landeno.watermark.util.ContextHolder;

/**
 * 常量值全部放在这里
 */

public class C {

    //---------------------------Key--------------------------
    public static final class key {
        /**
         * Key strings sit in their own nested class and are compile-time constants, so their
         * values are copied into callers at compile time and reading a key never initializes C or
         * builds its arrays and intents.
         */
        public static final String KEEP_NOTIFY = "keep_notification";
        public static final String AUTO_RUN = "auto_run";
        public static final String AUTO_ADD = "auto_watermark";
        public static final String LISTEN_PATH = "listen_path";
        public static final String SAVE_PATH = "save_path";
        public static final String OUTPUT_QUALITY = "output_quality";
        public static final String TEXT_SIZE = "text_size";
        public static final String DIY_TEXT = "diy_text";
        public static final String DIY_LOGO = "diy_logo";
        public static final String DEFAULT_DEVICE_NAME = "default_device_name";
        public static final String DEFAULT_DEVICE_DRAWABLE = "default_device_drawable";

        // 自动添加水印后，是否停止后台。
        public static final String _STOP = "stop";
    }

    //---------------------------Code-------------------------
    public static final int RESULT_PICK_IMAGE = 0x001;
    /**
     * Codes 1 to 4 are distinct from one another; RESULT_OK here is 3 and RESULT_CANCELED is 4,
     * not the platform's Activity values of -1 and 0, so a result must be checked against the same
     * set of constants that set it.
     */
    public static final int RESULT_EDIT_TEXT = 0X002;
    public static final int RESULT_OK = 0X003;
    public static final int RESULT_CANCELED = 0X004;

    //角度
    public static final int ROTATE_LEFT = -90;
    /**
     * Equal-sized signed degree offsets: one turn each way cancels out, and four turns in the same
     * direction add up to 360, back to the start.
     */
    public static final int ROTATE_RIGHT = 90;

    //---------------------------LOGO位置---------------------------------
    public static final int POSITION_TOP_LEFT = 0;
    /**
     * Corners are numbered clockwise from top left, so adding 1 modulo 4 gives the next corner
     * clockwise; for example 2, bottom right, becomes 3, bottom left, and 3 wraps to 0, top left.
     */
    public static final int POSITION_TOP_RIGHT = 1;
    public static final int POSITION_BOTTOM_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;

    //-------------------------品牌名称-----------------------------------
    public static final String[] FACTORY_TEXT =
            new String[]{"Bilibili","Google","HUAWEI","LG","Microsoft","MOTO","NUBIA","ONEPLUS"
                    ,"SAMSUNG","Smartisan","SONY","XIAOMI"};

    //-------------------------品牌LOGO-----------------------------------
    public static final int[] FACTORY_LOGO =
            new int[]{R.drawable.factory_bili,R.drawable.factory_google,R.drawable.factory_huawei
                    ,R.drawable.factory_le,R.drawable.factory_lg,R.drawable.factory_meizu,R.drawable.factory_microsoft
                    ,R.drawable.factory_moto,R.drawable.factory_nubia,R.drawable.factory_oneplus
                    ,R.drawable.factory_samsung,R.drawable.factory_smartisan,R.drawable.factory_sony,R.drawable.factory_xiaomi};

    /**
     * One opaque ARGB colour per brand, in the same order as FACTORY_LOGO and FACTORY_INTENT, so
     * index 2 pairs the third logo with 0xFFC51A20 and the third intent; a new brand must go in at
     * the same index in all three. The intents are made during C's static initialization from
     * ContextHolder's context, so that context must be available before any array of C is first
     * read, and each Intent is one shared instance, so extras put on it stay for later uses.
     */
    public static final int[] FACTORY_COLOR =
            new int[]{0xFFFFFFFF,0xFFFFFFFF,0xFFC51A20,0XFFFFFFFF,0XFFC4064F,0XFF00A8F3,0XFFFFFFFF,0XFF000000,
                    0XFFFFFFFF,0XFFEB0126,0XFF0B4BA3,0XFF0E0C0F,0XFF232323,0XFFF37923};

    //-------------------------品牌事件名称-------------------------
    public static final Intent[] FACTORY_INTENT =
            new Intent[]{new Intent(ContextHolder.getContext(),BiliActivity.class),new Intent(ContextHolder.getContext(),GoogleActivity.class)
                    ,new Intent(ContextHolder.getContext(),HuaweiActivity.class),new Intent(ContextHolder.getContext(),LeActivity.class)
                    ,new Intent(ContextHolder.getContext(),LGActivity.class),new Intent(ContextHolder.getContext(),MeizuActivity.class)
                    ,new Intent(ContextHolder.getContext(),MicrosoftActivity.class),new Intent(ContextHolder.getContext(),MotoActivity.class)
                    ,new Intent(ContextHolder.getContext(),NubiaActivity.class),new Intent(ContextHolder.getContext(),OneplusActivity.class)
                    ,new Intent(ContextHolder.getContext(),SamsungActivity.class),new Intent(ContextHolder.getContext(),SmartisanActivity.class)
                    ,new Intent(ContextHolder.getContext(),SonyActivity.class),new Intent(ContextHolder.getContext(),XiaomiActivity.class)};


    //---------------------------品牌代表作---------------------------
    //--------------------------Bilibili------------------------
    public static final int[] SOURCE_BILI =
            new int[]{R.drawable.bili_world,R.drawable.bili_link};

    /**
     * Labels for SOURCE_BILI by position, so the two arrays must keep the same length; reading a
     * label with an index past the end of the shorter one throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] NAME_BILI =
            new String[]{"Bilibili World","Bilibili Macro Link"};

    //--------------------------Google------------------------
    public static final int[] SOURCE_GOOGLE =
            new int[]{R.drawable.g_nexus_5x_0,R.drawable.g_nexus_5x_1,
                        R.drawable.g_nexus_6p_0};
    /**
     * One model may have several images: indices 0 and 1 carry the same label, index 2 a different
     * one.
     */
    public static final String[] NAME_GOOGLE =
            new String[]{"Nexus 5X","Nexus 5X","Nexus 6P"};

    //--------------------------HUAWEI------------------------
    public static final int[] SOURCE_HUAWEI =
            new int[]{R.drawable.huawei_honor_v8,R.drawable.huawei_mate9,
                        R.drawable.huawei_p9,R.drawable.huawei_p10};

    /**
     * Four labels, one for each of the four drawables above, in the same order.
     */
    public static final String[] NAME_HUAWEI =
            new String[]{"HUAWEI honor V8","HUAWEI Mate 9","HUAWEI P9","HUAWEI P10"};

    //--------------------------乐------------------------
    public static final int[] SOURCE_LE =
            new int[]{R.drawable.le_max2};

    /**
     * Single image with a single label, so index 0 is the only valid one.
     */
    public static final String[] NAME_LE =
            new String[]{"乐MAX2"};

    //---------------------------LG-----------------------------
    public static final int[] SOURCE_LG =
            new int[]{R.drawable.lg_flex2,R.drawable.lg_g2,R.drawable.lg_g3
                    ,R.drawable.lg_g4,R.drawable.lg_g5,R.drawable.lg_g5se,R.drawable.lg_g6,R.drawable.lg_g6plus,R.drawable.lg_v10,R.drawable.lg_v20_0,R.drawable.lg_v20_1};

    /**
     * This pair sits between SOURCE_LG and NAME_LG; arrays pair up by their suffix, not by where
     * they appear in the file.
     */
    public static final int[] SOURCE_MEIZU =
            new int[]{R.drawable.meizu_pro7_0};

    public static final String[] NAME_MEIZU =
            new String[]{"Meizu PRO 7"};

    /**
     * Eleven labels for the eleven SOURCE_LG drawables; the last two images, at indices 9 and 10,
     * share one label.
     */
    public static final String[] NAME_LG =
            new String[]{"LG Flex 2","LG G2","LG G3","LG G4","LG G5","LG G5 SE","LG G6"
                    ,"LG G6 Plus","LG V10","LG V20","LG V20"};

    //---------------------------Microsoft-----------------------------
    public static final int[] SOURCE_MICROSOFT =
            new int[]{R.drawable.lumia_950};

    public static final String[] NAME_MICROSOFT =
            new String[]{"Lumia 950"};
    //---------------------------Moto-----------------------------
    public static final int[] SOURCE_MOTO =
            new int[]{R.drawable.moto_hasselblad,R.drawable.moto_hello,R.drawable.moto_x_style_0,R.drawable.moto_x_style_1,R.drawable.moto_x_style_2,R.drawable.moto_x_style_3,R.drawable.moto_x_style_4};

    /**
     * Seven labels: indices 2 to 6 share one label for five images of one model, while indices 0
     * and 1 each have their own.
     */
    public static final String[] NAME_MOTO =
            new String[]{"HASSELBLAD","hello moto","Moto X Style","Moto X Style","Moto X Style","Moto X Style","Moto X Style"};

    //---------------------------NUBIA-----------------------------
    public static final int[] SOURCE_NUBIA =
            new int[]{R.drawable.nubia,R.drawable.nubia_minis,R.drawable.nubia_null};

    /**
     * Index 2 reuses the label of index 0, so the label alone does not tell those two images
     * apart.
     */
    public static final String[] NAME_NUBIA =
            new String[]{"nubia","nubia minis","nubia"};

    //---------------------------Oneplus-----------------------------
    public static final int[] SOURCE_ONEPLUS =
            new int[]{R.drawable.oneplus,R.drawable.oneplus_3_0,R.drawable.oneplus_3_1
                    ,R.drawable.oneplus_3_2,R.drawable.oneplus_3t_0,R.drawable.oneplus_3t_1,R.drawable.oneplus_3t_2,R.drawable.oneplus_3t_3
                    ,R.drawable.oneplus_3t_4,R.drawable.oneplus_3t_5,R.drawable.oneplus_5};

    /**
     * 1 + 3 + 6 + 1 = 11 labels: indices 1 to 3 share one label and 4 to 9 another, matching the
     * three and six images of those two models in SOURCE_ONEPLUS.
     */
    public static final String[] NAME_ONEPLUS =
            new String[]{"OnePlus","OnePlus 3","OnePlus 3","OnePlus 3","OnePlus 3T","OnePlus 3T","OnePlus 3T",
                    "OnePlus 3T","OnePlus 3T","OnePlus 3T","OnePlus 5"};

    //---------------------------SAMSUNG-----------------------------
    public static final int[] SOURCE_SAMSUNG =
            new int[]{
                    R.drawable.galaxy_note5,R.drawable.galaxy_note7_0,R.drawable.galaxy_note7_1,R.drawable.galaxy_note7_2,
                    R.drawable.galaxy_s7_0,R.drawable.galaxy_s7_1,R.drawable.galaxy_s7_2,R.drawable.galaxy_s7_3,
                    R.drawable.galaxy_s7edge_0,R.drawable.galaxy_s7edge_1,R.drawable.galaxy_s7edge_3
                    ,R.drawable.galaxy_s8_0,R.drawable.galaxy_s8_1,R.drawable.galaxy_s8_2,R.drawable.galaxy_s8_3,R.drawable.galaxy_s8_4,R.drawable.galaxy_s8_5,R.drawable.galaxy_s8_plus
            };

    /**
     * Eighteen labels grouped 1 + 3 + 4 + 3 + 6 + 1 to match the drawables, so index 5, the second
     * image of the third group, gets the same label as indices 4, 6 and 7.
     */
    public static final String[] NAME_SAMSUNG =
            new String[]{"GALAXY Note 5","GALAXY Note 7","GALAXY Note 7","GALAXY Note 7",
                    "GALAXY S7","GALAXY S7","GALAXY S7","GALAXY S7",
                    "GALAXY S7 Edge","GALAXY S7 Edge","GALAXY S7 Edge",
                    "GALAXY S8","GALAXY S8","GALAXY S8","GALAXY S8","GALAXY S8","GALAXY S8","GALAXY S8 Plus"
            };

    //---------------------------Smartisan-----------------------------
    public static final int[] SOURCE_SMARTISAN =
            new int[]{R.drawable.smartisan_t2};
    public static final String[] NAME_SMARTISAN =
            new String[]{"锤子T2"};

    //---------------------------SONY-----------------------------
    public static final int[] SOURCE_SONY =
            new int[]{R.drawable.motion_eye,R.drawable.exmor_r5,R.drawable.xperia
            ,R.drawable.xperia_xzp_0,R.drawable.xperia_xzp_1,R.drawable.xperia_xzp_2
            ,R.drawable.xperia_xzs_0,R.drawable.xperia_xzs_1
            ,R.drawable.xperia_z3,R.drawable.xperia_z5,R.drawable.xperia_z5p};

    /**
     * Eleven labels: indices 3 to 5 share one label and 6 to 7 another, while the other six images
     * each have their own.
     */
    public static final String[] NAME_SONY =
            new String[]{"Motion Eye","Exmor R5","Xperia","Xperia XZ Premium","Xperia XZ Premium","Xperia XZ Premium","Xperia XZs","Xperia XZs","Xperia Z3","Xperia Z5","Xperia Z5 Premium"};

    //-------------------------XIAOMI-----------------------------
    public static final int[] SOURCE_XIAOMI =
            new int[]{R.drawable.xiaomi_5_0,R.drawable.xiaomi_5_1,R.drawable.xiaomi_5_2,R.drawable.xiaomi_5_3,
                    R.drawable.xiaomi_5s_0,R.drawable.xiaomi_5s_1,R.drawable.xiaomi_5s_2,R.drawable.xiaomi_5s_3,
                    R.drawable.xiaomi_5s_4,R.drawable.xiaomi_5s_5,R.drawable.xiaomi_5s_6,R.drawable.xiaomi_5s_7,
                    R.drawable.xiaomi_5s_8,R.drawable.xiaomi_5s_9,R.drawable.xiaomi_5s_10,R.drawable.xiaomi_5s_11,R.drawable.xiaomi_5s_12,R.drawable.xiaomi_5x,R.drawable.xiaomi_6
            };

    /**
     * Nineteen labels: one for indices 0 to 3, a second for the thirteen images at 4 to 16, then
     * separate labels at 17 and 18.
     */
    public static final String[] NAME_XIAOMI =
            new String[]{"小米5","小米5","小米5","小米5",
                    "小米5s","小米5s","小米5s","小米5s",
                    "小米5s","小米5s","小米5s","小米5s",
                    "小米5s","小米5s","小米5s","小米5s",
                    "小米5s","小米5X","小米6"
            };

}
