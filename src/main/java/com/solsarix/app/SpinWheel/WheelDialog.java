/*
 * Dialog that spins a wheel of vote counts and reports the count it lands on to an
 * OnWheelStopListener. onCreate builds one wheel item per entry from OnlineData.getWheelTemplate,
 * adding a "Votes" line to each. The rotate button starts a single spin, and onStopRotation parses
 * the count back out of the label, reports it and dismisses. The cancel button dismisses and calls
 * onCancelDialog instead.
 */
package com.solsarix.app.SpinWheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.adefruandta.spinningwheel.SpinningWheelView;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class WheelDialog extends Dialog implements SpinningWheelView.OnRotationListener<String> {

    SpinningWheelView spinWheelView;
    Button btnRotate;
    Context context;
    OnWheelStopListener listener;

    public WheelDialog(Context context, OnWheelStopListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnRotate = findViewById(R.id.rotate);
        spinWheelView = findViewById(R.id.wheel);

        List<String> votes = OnlineData.getWheelTemplate();

        List<String> data =new ArrayList<String>();
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancelDialog();
            }
        });
        for (String vote:votes) {
            // Each label becomes two lines, e.g. "50" becomes "50\nVotes"; onStopRotation relies
            // on the count being the first line.
            data.add(vote+"\nVotes");
        }
        spinWheelView.setItems(data);

        spinWheelView.setColors(context.getResources().getIntArray(R.array.wheel_colors));
        // Registers this dialog so onStopRotation receives the label the wheel stops on.
        spinWheelView.setOnRotationListener(this);
        spinWheelView.setWheelTextSize(200);
        spinWheelView.setWheelTextColor(Color.WHITE);

        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a spin cannot be restarted; it is never re-enabled because the
                // dialog dismisses when the spin stops.
                btnRotate.setEnabled(false);
                // Math.random()*50 truncates to 0..49 and max raises that to at least 25, so
                // degree and interval each fall in 25..49.
                int degree = Math.max(25, (int)(Math.random() * 50));
                int interval = Math.max(25, (int)(Math.random() * 50));
                spinWheelView.rotate(degree, 7000L, interval);
            }
        });
    }

    @Override
    public void onRotation() {

    }

    @Override
    public void onStopRotation(String vote) {
        // A null label reports 0 votes; in both branches the dialog dismisses after the listener
        // call.
        if(vote==null){
            listener.selectedVotes(0);
            dismiss();
        }else{
            // item text is "<count>\nVotes"; the count is the first line
            String[] array = vote.split("\n");
            // If the first line is not an integer, parseInt throws NumberFormatException.
            listener.selectedVotes(Integer.parseInt(array[0]));
            dismiss();
        }
    }

}
