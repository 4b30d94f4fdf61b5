/*
 * Switch-row listener bound to the SwitchUtils.SHOCK key.
 */
package com.pelverix.body;

final class ShockClickListener extends SwitchClickListener {
    ShockClickListener(IAboutView view) {
        super(view, SwitchUtils.SHOCK);
    }
}
