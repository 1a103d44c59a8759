/*
 * Thin Dialog subclass whose protected constructor passes a context and theme to Dialog.
 */
package com.callafen.weathernow.helpers;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class Custom_Dialog extends Dialog  {


    protected Custom_Dialog(@NonNull Context context, int theme) {
        super(context, theme);
    }



}
