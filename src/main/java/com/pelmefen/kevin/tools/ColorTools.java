package com.pelmefen.kevin.tools;

import android.graphics.Color;

/**
 * Converts between RGB and HSL with every channel, hue included, scaled to 0..255.
 */
public class ColorTools{


    /**
     * RGB to HSL
     * @param r Red
     * @param g Green
     * @param b Blue
     * @param res receives {H, S, L}  H : 0 ~ 255   S : 0 ~ 255  L : 0 ~ 255
     */
    public static void RGB2HSL(int r, int g, int b, int[] res)
    {
        float var_R = r / 255f; // RGB from 0 to 255
        float var_G = g / 255f;
        float var_B = b / 255f;

        float var_Min = Math.min(Math.min(var_R, var_G), var_B); // Min.value of RGB
        float var_Max = Math.max(Math.max(var_R, var_G), var_B); // Max.value of RGB
        // For pure red (255,0,0): sum_MaxMin 1, del_MaxMin 1, L 0.5, S 1/(2−1)=1, H 0, result
        // {0,255,127}.
        float sum_MaxMin = var_Max + var_Min; // for HSL
        float del_MaxMin = var_Max - var_Min; // the chroma

        float H = 0f, S, L;
        L = sum_MaxMin / 2f;

        if (del_MaxMin == 0f) { // This is a gray, no chroma
            H = 0f;
            S = 0f;
        } else {
            // Chromatic data...Saturation
            if (L < 0.5f)
                S = del_MaxMin / sum_MaxMin;
            else
                S = del_MaxMin / (2f - sum_MaxMin);

            //Hue
            if (var_Max == var_R && var_G >= var_B)
                H = 60f * (var_G - var_B) / del_MaxMin;
            else if (var_Max == var_R && var_G < var_B)
                H = 60f * (var_G - var_B) / del_MaxMin + 360f;
            else if (var_Max == var_G)
                H = 60f * (var_B - var_R) / del_MaxMin + 120f;
            else if (var_Max == var_B)
                H = 60f * (var_R - var_G) / del_MaxMin + 240f;
        }

        // Clamps absorb float rounding before scaling.
        if (H > 360f) { H = 360f; } else if (H < 0f) { H = 0f; }
        if (S > 1f) { S = 1f; } else if (S < 0f) { S = 0f; }
        if (L > 1f) { L = 1f; } else if (L < 0f) { L = 0f; }

        // Hue goes from degrees to 0..255. For example, 120° → 0.333 → 85.
        H /= 360f;
        res[0] = (int)(255f * H);
        res[1] = (int)(255f * S);
        res[2] = (int)(255f * L);
    }

    /**
     * HSL to RGB
     * @param H     Hue
     * @param S    Saturation
     * @param L    Lightness
     * @param res   receives {r, g, b}  0 ~ 255
     */

    public static void HSL2RGB(int H, int S, int L, int[] res)
    {
        float h = H / 255f;
        float s = S / 255f;
        float l = L / 255f;
        float r, g, b;
        // Zero saturation is grey, so all three channels equal the lightness.
        if (S != 0)
        {
            float q = l < 0.5f ? l * (1f + s) : (l + s) - (l * s);
            float p = 2f * l - q;

            // hue offsets for the red, green and blue channels
            float[] t = {h + 0.3333333f, h, h - 0.3333333f};
            // Each offset wraps into 0..1 before the piecewise hue ramp.
            for (int i = 0; i < 3; i++)
            {
                if (t[i] < 0f)
                    t[i] += 1f;
                if (t[i] > 1f)
                    t[i] -= 1f;
                if ((6f * t[i]) < 1f)
                    t[i] = p + (q - p) * 6f * t[i];
                else if ((2f * t[i]) < 1f)
                    t[i] = q;
                else if ((3f * t[i]) < 2f)
                    t[i] = p + (q - p) * (0.6666667f - t[i]) * 6f;
                else
                    t[i] = p;
            }

            r = t[0] * 255f;
            g = t[1] * 255f;
            b = t[2] * 255f;
        }
        else
        {
            r = g = b = l * 255f;
        }

        if (r > 255f) { r = 255f; } else if (r < 0f) { r = 0f; }
        if (g > 255f) { g = 255f; } else if (g < 0f) { g = 0f; }
        if (b > 255f) { b = 255f; } else if (b < 0f) { b = 0f; }
        // The cast truncates rather than rounds, so a round trip can lose 1.
        res[0] = (int)r ;
        res[1] = (int)g ;
        res[2] = (int)b ;

    }

    /**
     * brightness is a percentage mapped by integer math to 0..255 lightness, e.g. 50 → 127. Hue
     * and saturation are kept. At 100 the result is white.
     */
    public static int restoreColor(int brightness, int color){

        int newBrightness = brightness * 255/100;
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        int hsl[] = new  int[3];

        RGB2HSL(r,g,b,hsl);

        int rgb[] = new int[3];

        HSL2RGB(hsl[0],hsl[1], newBrightness, rgb);

        return Color.rgb(rgb[0],rgb[1],rgb[2]);
    }


}
