// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.GroupTask.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;

public class AddNewPostDialog extends Dialog {
    public static TextView fileNameTextView;

    public AddNewPostDialog(Activity activity, Context context, GroupTaskModel groupTaskModel) {
        super(context);
    }
}
