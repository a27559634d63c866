// Stand-in for the Google Mobile Ads native templates, which no registry here serves: only the members the app calls.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {

    public static class Builder {
        /**
         * Ignores the color, unlike the library's builder, which keeps it.
         */
        public Builder withMainBackgroundColor(ColorDrawable color) {
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
