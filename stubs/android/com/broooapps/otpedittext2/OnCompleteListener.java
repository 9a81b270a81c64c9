/*
 * Stand-in for otpedittext2 (not served here): told the code once every digit is typed.
 */
package com.broooapps.otpedittext2;

public interface OnCompleteListener {
    void onComplete(String value);
}
