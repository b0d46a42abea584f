/*
 * AttributeUtils calls onErrorDialogClose once each time its error dialog is dismissed.
 */
package com.veldano.apponsor.client.lib.util;

/**
 * Told when an error dialog of AttributeUtils closes.
 */
public interface ErrorDialogListener {

    public void onErrorDialogClose();
}
