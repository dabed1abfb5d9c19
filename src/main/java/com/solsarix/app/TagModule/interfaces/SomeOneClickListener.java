/*
 * Callback that receives a clicked contact and its position index.
 */
package com.solsarix.app.TagModule.interfaces;

import com.solsarix.app.Models.ContactModel;

public interface SomeOneClickListener {
    void onSomeOneClicked(ContactModel contactModel, int position);
}
