/*
 * Receives an activity result: request code, result code and optional data Intent.
 */
package com.melsatia;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.io.Serializable;

public interface RCallback extends Serializable {

    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

}
