/*
 * Two no-argument callbacks an implementer provides, named for OK and cancel.
 */
package com.velveto.projects.util;

public interface DialogListener {
    void handleOk();

    void handleCancel();

}
