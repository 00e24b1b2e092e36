/*
 * Declares one no-argument callback, onFragmentAction, for a listener to implement.
 */
package com.ixberix.cnwest.all.fragment;

public interface OnFragmentActionListener {
    public void onFragmentAction();
}
