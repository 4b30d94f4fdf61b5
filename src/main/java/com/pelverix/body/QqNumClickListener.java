/*
 * Copies a tapped number; all behaviour is inherited from CopyNumberClickListener.
 */
package com.pelverix.body;

final class QqNumClickListener extends CopyNumberClickListener {
    QqNumClickListener(IAboutView view) {
        super(view);
    }
}
