/*
 * Copies a tapped number; all behaviour is inherited from CopyNumberClickListener.
 */
package com.pelverix.body;

final class WeChatClickListener extends CopyNumberClickListener {
    WeChatClickListener(IAboutView view) {
        super(view);
    }
}
