/*
 * Switch-row listener bound to the SwitchUtils.SOUND key.
 */
package com.pelverix.body;

final class SoundClickListener extends SwitchClickListener {
    SoundClickListener(IAboutView view) {
        super(view, SwitchUtils.SOUND);
    }
}
