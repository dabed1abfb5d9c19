/*
 * Runs a weekly drawing contest screen with five panels: the scroll view, the top board, the
 * winners list, the rules and the terms. onCreate reads the stored login, then init_Views wires
 * the views and starts two Firestore queries. One loads the current week's top board and the other
 * loads the previous week's winners. Both read week_contest/week_N/board, where N is a week number
 * from a US-locale calendar. The week dialog and the date picker only re-run the winners query.
 * They also store their label in winners_label, which tab 2 shows on the week button when it is
 * selected.
 */
package com.solsarix.app.Winners;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Winners.Adapter.All_Winner_Adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Firestore task listeners registered without an executor run on the main thread, so the callbacks
 * below write straight to the recycler and empty-state views. Those view fields must be assigned
 * in init_Views before either query is started.
 */
public class All_WinnersActivity extends AppCompatActivity {

    /**
     * Both values are read from the "login" preferences in onCreate and are null when no value is
     * stored under their key. Only userId travels on, inside the TemplateModel that the start
     * button sends.
     */
    String userId,username;
    SharedPreferences sharedPreferences;
    TextView start,no_winners_text;

    TabLayout tabs;
    ImageView empty_winner_img;
    RecyclerView top_recycler,winner_recycler;

    /**
     * These four panels and nestedScrollView are the five areas that the tab listener switches
     * between. After any tab change exactly one of them is VISIBLE.
     */
    LinearLayout rule_linear,terms_linear,top_linear,winners_linear;
    TextView terms_conditions,rules_text,week_Button;
    NestedScrollView nestedScrollView;

    /**
     * Decides which dialog row opens highlighted: 0 highlights the current week and any other
     * value highlights last week. Only the OK handler writes it, and only for the current-week (0)
     * and last-week (1) rows; choosing either older row leaves it unchanged. It starts at 1, which
     * matches the last-week winners list loaded at startup.
     */
    int last_week_selection = 1;

    boolean first_run = false;

    // Label of the week whose winners were last requested for the list.
    String winners_label;

    /**
     * The preferences are read before init_Views because the start button builds its TemplateModel
     * from userId. The two queries started in init_Views do not depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all__winners);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        // getSupportActionBar is non-null here because setSupportActionBar was just called. The up
        // arrow it enables is routed to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // The getString defaults are null, so a device with no stored login leaves both userId and
        // username null rather than failing.
        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);
        username= sharedPreferences.getString("fullname",null);

        init_Views();
    }

    /**
     * Binds every view, installs the click and tab listeners, and only then starts both board
     * queries. By the time a result can arrive, the recycler views already have layout managers
     * and the empty-state views are assigned.
     */
    private void init_Views() {
        no_winners_text = findViewById(R.id.no_winners_text);
        start = findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is rebuilt on every tap, so its week and month reflect the moment the
                // user starts drawing, not the moment the screen opened.
                Intent videointent = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel model = get_TemplateModel();
                videointent.putExtra("questionSetId", "abc");
                videointent.putExtra("questionset", model);
                videointent.putExtra("words", true);
                videointent.putExtra("custum_draw", true);
                startActivity(videointent);
            }
        });
        nestedScrollView = findViewById(R.id.nestedScrollView);
        terms_conditions = findViewById(R.id.terms_conditions);
        rules_text = findViewById(R.id.rules_text);
        // The rules and terms views are filled once with fixed text. Nothing later in this class
        // changes them.
        set_terms_conditions();
        set_rules();

        terms_linear = findViewById(R.id.terms_linear);
        rule_linear = findViewById(R.id.rule_linear);
        top_linear = findViewById(R.id.top_linear);
        winners_linear = findViewById(R.id.winners_linear);

        week_Button = findViewById(R.id.week_Button);
        // The week button opens the selection dialog; a confirmed choice there changes the
        // button's label and reloads the winners list.
        week_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_week_dialog();
            }
        });

        tabs = findViewById(R.id.tabs);

        empty_winner_img = findViewById(R.id.empty_winner_img);
        winner_recycler = findViewById(R.id.winner_recycler);
        top_recycler = findViewById(R.id.top_recycler);

        // Each recycler gets a vertical list layout now, but adapters are only set later, inside
        // the query callbacks.
        top_recycler.setLayoutManager(new LinearLayoutManager(this));
        winner_recycler.setLayoutManager(new LinearLayoutManager(this));

        // This listener runs only when the selection changes, so the panel shown first is the one
        // set visible in the layout. Position 0 shows nestedScrollView, 1 the top board, 2 the
        // winners, 3 the rules, and any higher position the terms. Each branch sets all five
        // areas, so no earlier panel stays visible.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                    nestedScrollView.setVisibility(View.VISIBLE);
                    top_linear.setVisibility(View.GONE);
                    winners_linear.setVisibility(View.GONE);
                    rule_linear.setVisibility(View.GONE);
                    terms_linear.setVisibility(View.GONE);

                } else if (tab.getPosition() == 1) {

                    top_linear.setVisibility(View.VISIBLE);
                    winners_linear.setVisibility(View.GONE);
                    rule_linear.setVisibility(View.GONE);
                    terms_linear.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.GONE);


                }  else if (tab.getPosition() == 2) {

                    winners_linear.setVisibility(View.VISIBLE);
                    top_linear.setVisibility(View.GONE);
                    rule_linear.setVisibility(View.GONE);
                    terms_linear.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.GONE);

                    // Selecting this tab shows the label of the week that was last requested for
                    // the list.
                    week_Button.setText(winners_label);


                }
                else if (tab.getPosition() == 3) {

                    winners_linear.setVisibility(View.GONE);
                    top_linear.setVisibility(View.GONE);
                    rule_linear.setVisibility(View.VISIBLE);
                    terms_linear.setVisibility(View.GONE);
                    nestedScrollView.setVisibility(View.GONE);

                }
                else {

                    winners_linear.setVisibility(View.GONE);
                    top_linear.setVisibility(View.GONE);
                    rule_linear.setVisibility(View.GONE);
                    terms_linear.setVisibility(View.VISIBLE);
                    nestedScrollView.setVisibility(View.GONE);

                }
            }

            // Unselecting and reselecting change nothing, because the next onTabSelected call
            // already hides every panel but its own.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Locale.US fixes the week rules to Sunday-first weeks, where week 1 is the week holding 1
        // January. The week number, and so the week_N document read, therefore does not depend on
        // the device locale.
        Calendar c = Calendar.getInstance(Locale.US);
       int   week = c.get(Calendar.WEEK_OF_YEAR);
        // The top board reads the current week and the winners list reads the week before. In week
        // 1 the winners request asks for the last week of the previous year.
        get_top_data(week);
        // add rolls the year over as needed. For example, in week 10 this leaves c in week 9, and
        // the winners query reads week_9.
        c.add(Calendar.WEEK_OF_YEAR, -1);
        // A clone is labelled because week_label moves its calendar to Sunday and then six days
        // on. c itself is left untouched for the week number read on the next line.
        winners_label = week_label((Calendar) c.clone());
        get_winners_data(c.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Builds the Sunday-to-Saturday span of the week that cal falls in, such as "3 Mar'24 - 9
     * Mar'24" under an English default locale. It mutates cal: setting DAY_OF_WEEK moves it to
     * that week's Sunday under the calendar's first-day rule, then six days are added. Each end
     * prints its own year's last two digits, so a span across New Year reads "29 Dec'24 - 4
     * Jan'25".
     */
    private String week_label(Calendar cal) {
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String start = cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'" + String.valueOf(cal.get(Calendar.YEAR)).substring(2);
        cal.add(Calendar.DATE, 6);
        return start + " - " + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'" + String.valueOf(cal.get(Calendar.YEAR)).substring(2);
    }

    /**
     * Builds the model that the start button sends as the "questionset" extra. It is a drawing
     * challenge (category "Drawing", type "drawing", subtype "d01", challenge 1, order 12) stamped
     * with the current US week and a 1-based month and owned by userId. The remaining fields are
     * zero, empty or null.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel selectedQuestionSet = new TemplateModel();
        selectedQuestionSet.setId("abc");
        Calendar calendar = Calendar.getInstance(Locale.US);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so adding 1 turns January into 1 and December into 12.
        month = month + 1;


        selectedQuestionSet.setWeek(week);
        selectedQuestionSet.setMonth(month);
        selectedQuestionSet.setName("");
        selectedQuestionSet.setPrivacy(Long.valueOf(0));
        selectedQuestionSet.setSubtype("d01");
        selectedQuestionSet.setUrl(null);
        selectedQuestionSet.setIntrourl(null);
        selectedQuestionSet.setDescription("");
        selectedQuestionSet.setTime(Long.valueOf(0));
        selectedQuestionSet.setOrder(Long.valueOf(12));
        // userId is null when no "userid" was stored, and is passed through unchanged in that
        // case.
        selectedQuestionSet.setUserid(userId);
        selectedQuestionSet.setChallenge(Long.valueOf(1));
        selectedQuestionSet.setUsers(null);
        selectedQuestionSet.setCategory("Drawing");
        selectedQuestionSet.setLastmodified(Long.valueOf(0));
        selectedQuestionSet.setType("drawing");
        selectedQuestionSet.setTime(Long.valueOf(0));
        selectedQuestionSet.setEndtime(Long.valueOf(0));
        selectedQuestionSet.setPoints(Long.valueOf(0));
        selectedQuestionSet.setSponsorimage(null);
        selectedQuestionSet.setSponsordescription(null);
        selectedQuestionSet.setSponsorname(null);
        selectedQuestionSet.setTemplates(null);

        return selectedQuestionSet;
    }

    /**
     * Shows a dialog with four rows, the current week and the three before it, and highlights the
     * last confirmed choice. On OK it sets the button label and winners_label, then reloads the
     * winners list. sel is a one-element array so the anonymous listeners, which can only capture
     * effectively final locals, can still change it. It first holds today's week number for
     * labelling the rows, and is then overwritten with a row code from 13 to 16.
     */
    private void show_week_dialog() {
        // This is the device's default-locale calendar, and its week number names the four rows
        // below. The week finally queried is worked out separately in the OK handler.
        int[] sel = {Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)};
        Log.d("TAG" ,"sel"+sel[0]);
        AlertDialog dialog;
        final View layout = View.inflate(All_WinnersActivity.this, R.layout.select_week, null);
        // The dialog is displayed before its rows are filled; the text and styles applied below
        // show up as they are set.
        dialog = new AlertDialog.Builder(All_WinnersActivity.this).setView(layout).show();
        final TextView current_week = (TextView) layout.findViewById(R.id.current_week);
        final TextView last_week = (TextView) layout.findViewById(R.id.last_week);
        final TextView last_week1 = (TextView) layout.findViewById(R.id.last_week1);
        final TextView last_week2 = (TextView) layout.findViewById(R.id.last_week2);
        // For each row a fresh calendar is moved to the target week's Sunday by setting
        // DAY_OF_WEEK and then WEEK_OF_YEAR; adding six days gives the end date. The two-digit
        // year printed at both ends is read from today's date before the week is changed.
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.WEEK_OF_YEAR, sel[0]);
        int sdate = cal.get(Calendar.DAY_OF_MONTH);
        String sname = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        cal.add(Calendar.DATE, 6);
        int edate = cal.get(Calendar.DAY_OF_MONTH);
        final String week = sdate + " " + sname + "'"+year.substring(2,year.length())  +" - " + edate + " " + cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'"+year.substring(2,year.length()) ;
        current_week.setText(week);


        // The rows step back one week each. With sel[0] at 10, the four rows label weeks 10, 9, 8
        // and 7 of the year.
        Calendar cal1 = Calendar.getInstance();
        String year1 = String.valueOf(cal1.get(Calendar.YEAR));
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal1.set(Calendar.WEEK_OF_YEAR, sel[0]-1);
        int sdate1 = cal1.get(Calendar.DAY_OF_MONTH);
        String sname1 = cal1.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        cal1.add(Calendar.DATE, 6);
        int edate1 = cal1.get(Calendar.DAY_OF_MONTH);
        final String week1 = sdate1 + " " + sname1 + "'"+year1.substring(2,year1.length())+" - " + edate1 + " " + cal1.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'"+year1.substring(2,year1.length());
        last_week.setText(week1);


        Calendar cal2 = Calendar.getInstance();
        String year2 = String.valueOf(cal2.get(Calendar.YEAR));
        cal2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal2.set(Calendar.WEEK_OF_YEAR, sel[0]-2);
        int sdate2 = cal2.get(Calendar.DAY_OF_MONTH);
        String sname2 = cal2.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        cal2.add(Calendar.DATE, 6);
        int edate2 = cal2.get(Calendar.DAY_OF_MONTH);
        final String week2 = sdate2 + " " + sname2 + "'"+year2.substring(2,year2.length())+" - " + edate2 + " " + cal2.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'"+year2.substring(2,year2.length());
        last_week1.setText(week2);

        Calendar cal3 = Calendar.getInstance();
        cal3.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal3.set(Calendar.WEEK_OF_YEAR, sel[0]-3);
        int sdate3 = cal3.get(Calendar.DAY_OF_MONTH);
        String sname3 = cal3.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
        cal3.add(Calendar.DATE, 6);
        int edate3 = cal3.get(Calendar.DAY_OF_MONTH);
        final String week3 = sdate3 + " " + sname3 + "'"+year2.substring(2,year2.length()) +" - " + edate3 + " " +cal3.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + "'"+year2.substring(2,year2.length());
        last_week2.setText(week3);

        // The highlight is restored from last_week_selection, and sel is set to the matching row
        // code so that pressing OK at once reloads the highlighted week. Only the first two rows
        // are restyled here, while the two older rows keep the look given by the layout.
        if (last_week_selection == 0){
            sel[0] = 16;
            current_week.setTextColor(getResources().getColor(R.color.white));
            current_week.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
            last_week.setTextColor(getResources().getColor(R.color.primary));
            last_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
        }

        else {
            sel[0] = 15;
            current_week.setTextColor(getResources().getColor(R.color.primary));
            current_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
            last_week.setTextColor(getResources().getColor(R.color.white));
            last_week.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
        }

        // The OK button counts sel back from 16, the current week, to the week number to query. It
        // maps 16 to the current-week label, 15 to last week, 14 to the week before, and any other
        // value to the third row.
        final TextView ok = layout.findViewById(R.id.ok);
        // Cancel only closes the dialog, so the button label, winners_label and the list all stay
        // as they were.
        ImageView cancel = (ImageView) layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sel[0] ==16){
                    week_Button.setText(week);
                    // Only the first two branches record last_week_selection. After confirming row
                    // 14 or 13, the dialog therefore next opens with whichever of current or last
                    // week was confirmed before.
                    last_week_selection=0;
                }
                else   if(sel[0] ==15){
                    week_Button.setText(week1);
                    last_week_selection=1;
                }

                else  if(sel[0] ==14){
                    week_Button.setText(week2);
                }
                else {
                    week_Button.setText(week3);
                }
                // The label is read back from the button so that winners_label always matches what
                // was shown. Tab 2 puts it back on the button when selected.
                winners_label = week_Button.getText().toString();
                Calendar picked = Calendar.getInstance(Locale.US);
                // sel minus 16 is the offset in weeks. Code 13 gives -3, so in week 10 this
                // queries week 7. The US calendar matches the one used for the startup queries,
                // and add rolls into the previous year when the offset crosses week 1.
                picked.add(Calendar.WEEK_OF_YEAR, sel[0] - 16);
                get_winners_data(picked.get(Calendar.WEEK_OF_YEAR));

                // The dialog closes straight away, and the list refreshes later when the query
                // completes.
                dialog.dismiss();

            }
        });

        // Each of the four row listeners only stores its row code in sel and moves the
        // white-on-filled highlight to the tapped row, restyling the other three. Nothing loads
        // until OK is pressed.
        current_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//SELECT CURRENT WEEK

                sel[0] = 16;
                current_week.setTextColor(getResources().getColor(R.color.white));
                current_week.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
                last_week.setTextColor(getResources().getColor(R.color.primary));
                last_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week1.setTextColor(getResources().getColor(R.color.primary));
                last_week1.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week2.setTextColor(getResources().getColor(R.color.primary));
                last_week2.setBackground(getResources().getDrawable(R.drawable.button_background_following));
            }
        });
        last_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//SELECT LAST WEEK
                // Code 15 makes OK show the last-week label and query one week back.
                sel[0] = 15;
                current_week.setTextColor(getResources().getColor(R.color.primary));
                current_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week.setTextColor(getResources().getColor(R.color.white));
                last_week.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
                last_week1.setTextColor(getResources().getColor(R.color.primary));
                last_week1.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week2.setTextColor(getResources().getColor(R.color.primary));
                last_week2.setBackground(getResources().getDrawable(R.drawable.button_background_following));
            }
        });

        last_week1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//SELECT WEEK BEFORE LAST

                // Code 14 makes OK show the third row's label and query two weeks back.
                sel[0] = 14;
                current_week.setTextColor(getResources().getColor(R.color.primary));
                current_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week.setTextColor(getResources().getColor(R.color.primary));
                last_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week1.setTextColor(getResources().getColor(R.color.white));
                last_week1.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
                last_week2.setTextColor(getResources().getColor(R.color.primary));
                last_week2.setBackground(getResources().getDrawable(R.drawable.button_background_following));
            }
        });
        last_week2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//SELECT THIRD WEEK BACK

                // Code 13 is not tested by name in the OK handler, so it takes the final branch:
                // the fourth row's label and an offset of three weeks back.
                sel[0] = 13;
                current_week.setTextColor(getResources().getColor(R.color.primary));
                current_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week.setTextColor(getResources().getColor(R.color.primary));
                last_week.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week1.setTextColor(getResources().getColor(R.color.primary));
                last_week1.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                last_week2.setTextColor(getResources().getColor(R.color.white));
                last_week2.setBackground(getResources().getDrawable(R.drawable.button_background_follow));


            }
        });
    }


    /**
     * Opens a date picker set to today. Picking a day labels the button with a month name and week
     * number, stores that label in winners_label, and queries the week holding that day. The
     * callback takes the year from c, which holds today's date, and the month and day from the
     * picker.
     */
    public void showDateTimePicker() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar beginTime = Calendar.getInstance();
                beginTime.set(Calendar.YEAR,c.get(Calendar.YEAR));
                beginTime.set(Calendar.MONTH, month);
                beginTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // weekOfYear comes from a default-locale calendar, so its numbering follows the
                // device's first-day-of-week rule.
                int weekOfYear = beginTime.get(Calendar.WEEK_OF_YEAR);
                String monthname = beginTime.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
                // WEEK_OF_MONTH counts the month's first week as 1, and 1 is added to it. A
                // WEEK_OF_MONTH of 2 in March therefore gives "March week 3" under an English
                // locale.
                int week = beginTime.get(Calendar.WEEK_OF_MONTH) + 1;
                String currentweek = monthname + " week " + week;
                week_Button.setText(currentweek);
                winners_label = currentweek;
                get_winners_data(weekOfYear);
            }
        }, year, month, day);
        picker.show();
    }



    /**
     * Fills rules_text with the fixed contest rules, which are set once from init_Views.
     */
    private void set_rules() {

        rules_text.setText("1. By entering the Contest, each entrant agrees to abide by these Contest Rules. This Contest is subject to all applicable federal, provincial and municipal laws. Void where prohibited by law. The decisions of the Sponsor with respect to all aspects of this Contest are final and binding on all entrants without right of appeal.\n" +
                "2. Users are required to record Video shots on different challenges that are live for the current week.\n" +
                "3. You can submit entry for any of the challenges that are live in the app.\n" +
                "4. The video shots will be ranked on the basis of votes and the winners will be decided accordingly.\n" +
                "5. The criteria for deciding the winners is votes, that are given by the other users of the app.\n" +
                "6. Every user can vote only once and each vote has equal weightage.\n" +
                "7. Voting is open for the duration for which the contest is live.\n" +
                "8. Top 8 users with the maximum votes are declared as main winners once the evaluation exercise is complete.\n" +
                "9. A certificate of participant will be issued to every participant.\n" +
                "10. Top 3 winners of the contest will get Rs 40,000, Rs 32,500 and Rs 25,000 respectively.\n" +
                "11. Other 5 will be getting reward money of Rs 500 each.\n" +
                "12. Once the winners are declared the contest for that challenge is closed for further participation.\n" +
                "13. Rules of the contest can be changed without any prior intimation or the contest discontinued anytime depending the business situation.\n" +
                "14. Sponsor reserves the right to cancel, suspend, withdraw or amend this Contest in any way, without prior notice or obligation, in the event of an error, technical problem, computer virus, bugs, tampering, unauthorized intervention, fraud, technical failure or any other cause beyond the reasonable control of the Sponsor that interferes with the proper conduct of this Contest as contemplated by these Contest Rules. Any attempt to deliberately undermine the legitimate operation of this Contest is a violation of criminal and civil laws and should such an attempt be made, the Sponsor reserves the right to seek remedies and damages to the fullest extent permitted by law, including criminal prosecution.\n" +
                "15. You must warrant that your Contest Video meets the Video Entry Specifications, set out above. Sponsor reserves the right to deem ineligible and exclude from the Contest any Contest Video that Sponsor, in its sole and absolute discretion, determines does not meet the Video Entry Specifications. Your right to submit a Contest Video must not be restricted in any way. You must be able to provide legal releases for use of your Contest Video by Sponsor in any format, and materials related to the Contest, including in relation to any third party’s name, likenesses or work (\\\"Third Party Elements\\\") included in your Contest Video.\",\n" +
                "16. All Entries are subject to verification at any time and for any reason. The Sponsor reserves the right, in its sole and absolute discretion, to require proof of identity and/or eligibility (in a form acceptable to the Sponsor – including, without limitation, government issued Video identification): (i) for the purposes of verifying an individual’s eligibility to participate in this Contest; (ii) for the purposes of verifying the eligibility and/or legitimacy of any Entry entered (or purportedly entered) for the purposes of this Contest; and/or (iii) for any other reason the Sponsor deems necessary, in its sole and absolute discretion, for the purposes of administering this Contest in accordance with these Rules. Failure to provide such proof to the satisfaction of the Sponsor in a timely manner may result in disqualification in the sole and absolute discretion of the Sponsor. The sole determinant of the time for the purposes of a valid Entry in this Contest will be the Contest server machine(s).\n" +
                "17. Apple is not associated with this contest in any capacity. This contest is organised solely by Pods app and Apple has no connection with the contests being organised.\n" +
                "18. Any attempt or suspected attempt to use robotic, automatic, programmed, or otherwise, illicit means to enter the Contest, or any other methods not authorized by these Contest Rules, for example, but not limited to, creating multiple accounts, shall be deemed as tampering and may disqualify you from entering, participating, winning prizes (defined herein), and preclude you from participating in future contests and promotions, at the sole discretion of Sponsor. Entries that are late, lost, stolen, illegible, contain false information, are damaged, misdirected, mutilated, garbled or incomplete, altered or otherwise irregular or that do not conform with or satisfy any or all of the conditions these rules will be judged void. All Entries become the property of Sponsor upon receipt and none will be returned. Proof of transmission (screenshots or captures, etc.) does not constitute proof of receipt.\n" +
                "19. Without limitation, the Sponsor, its advertising and promotion agencies and the Contest judges will not be liable for any failure of the app during the Contest; for an technical malfunction or other problems relating to the telephone network or lines, computer on-line systems, servers, access providers, computer equipment or software; for the failure of any Entry to be received by the Sponsor, its advertising and promotion agencies or the Contest judges for any reason including, but not limited to, technical problems or traffic congestion on the Internet or in the App; or any combination of the above. Further, the Sponsor, its advertising and promotion agencies and the Contest judges will not be liable for any injury or damage to an entrant’s or any other person’s computer related to or resulting from participating or downloading any material in the Contest.\n" +
                "20. In the event of a dispute, Entries will be deemed to have submitted by the authorized account holder submitted at the time of entry.\n" +
                "21. A selected entrant may be required to provide proof that he/she is the authorized account holder associated with the selected Entry. The sole determinant of the time for the purposes of a valid online entry.");



    }

    /**
     * Fills terms_conditions with the fixed terms text, which is set once from init_Views, just
     * before the rules.
     */
    private void set_terms_conditions() {

        terms_conditions.setText("1. These rules apply to all competitions, prize draws, promotions, giveaways and such-like that are promoted on and run through our app or social media channels.\n" +
                "2. To enter a competition you must enter as directed in our app.\n" +
                "3. A competition shall open for entries at the time and on the date specified in our app and similarly, shall close to entries at the time and on the date specified in our app.\n" +
                "4. Competition entries shall be judged or winners selected on the basis of those criteria specified on our website and/or social media channels in relation to the competition.\n" +
                "5. If a competition entrant does not meet the eligibility requirements or is subject to any entry restrictions, that entrant shall not be entitled to be adjudged a winner, and will not be entitled to a prize in any circumstances.\n" +
                "6. Our decision in respect of all matters to do with the competition will be final and no correspondence will be entered into.\n" +
                "7. The competition and these terms and conditions will be governed by English law and any disputes will be subject to the exclusive jurisdiction of the courts.\n" +
                "8. Competition prizes for each competition shall be specified in our app.\n" +
                "9. All other personal details collected as part of the competition will be used in conjunction with our overall Privacy Policy.\n" +
                "10. Competition prize winners will be notified of the competition result in the app.\n" +
                "11. Reasonable efforts will be made to contact the prize winner for 14 days but if the winner fails to respond to our notification attempts within this time or provide an address for delivery of the prize or fails to meet any of the eligibility requirements or is otherwise unable to comply with the competition terms and conditions, we reserve the right to disqualify that entrant and offer the prize to the next eligible entrant and thereafter until a winner is found.\n" +
                "12. No cash alternative to the prizes will be offered. The prizes are not transferable. Prizes are subject to availability and we reserve the right to substitute any prize with another of equivalent value without giving notice.\n" +
                "13. You warrant to us that you created your competition entries, that you own all of the copyright in those entries, and that our use of the entries in accordance with these rules will not infringe any person's intellectual property rights or other legal rights.\n" +
                "14. You grant to us an exclusive, worldwide, royalty-free, perpetual and irrevocable licence to copy, store, edit, distribute, transmit and publish your competition entries.\n" +
                "15. Apple is not associated with this contest in any capacity. This contest is organised solely by Pods app and Apple has no connection with the contests being organised.\n" +
                "16. To the maximum extent permitted by applicable law, you irrevocable and unconditionally waive your rights to be identified as the author of your competition entries and to object to any derogatory treatment of your competition entries.");



    }


    /**
     * Loads one week's top board from week_contest/week_N/board: visible entries (visibility 1)
     * ordered by vote, highest first, up to 200. get_filter_data then trims the result. Firestore
     * needs a composite index on visibility and vote for an equality filter combined with an order
     * on another field, and without one the task fails.
     */
    private void get_top_data(int week_no) {

        String week = "week_"+week_no;
        DocumentReference wr =  FirebaseFirestore.getInstance().collection("week_contest").document(week);
        wr.collection("board")
                .whereEqualTo("visibility",1)
                .orderBy("vote", Query.Direction.DESCENDING)
                .limit(200)
                .get()

                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // a failed query has no result to read; the failure listener handles it
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // getResult is read only after the success check, since Task.getResult
                        // throws on a failed task.
                        List<DocumentSnapshot> snapshots = get_filter_data(task.getResult().getDocuments());
                        if(snapshots!=null){

                            if(snapshots.size()>0){

                                top_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),snapshots,false));

                            } else {

                                // An adapter with a null list is still set when no entry survives
                                // the filter. No empty-state view is toggled for the top board,
                                // unlike the winners list.
                                top_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),null,false));

                            }
                        }
                        else {

                            top_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),null,false));

                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });


    }

    // Keeps the first entry per user, up to 8 entries.
    private List<DocumentSnapshot> get_filter_data(List<DocumentSnapshot> documents) {

        // The input arrives sorted by vote, so the entry kept for each user is that user's
        // highest-voted one. For example, votes A 9, A 7, B 5, C 4 give A 9, B 5, C 4.
        List<DocumentSnapshot> filered_data = new ArrayList<>();
        // The map serves as a set of seen userid values, and its values are never read. Entries
        // with no userid string all share the null key, so only the first of them is kept.
        HashMap<String, String> filtered_hashmap = new HashMap<>();
        for (DocumentSnapshot document : documents){
            if (!filtered_hashmap.containsKey(document.getString("userid"))) {
                filtered_hashmap.put(document.getString("userid"), null);
                filered_data.add(document);
            }
            // The size check runs after each add, so the loop stops once the eighth distinct user
            // is kept. Fewer distinct users give a shorter list, and an empty input gives an empty
            // list.
            if (filered_data.size() == 8)
                break;
        }
        return filered_data;

    }

    /**
     * Loads a week's winners from the same board path: visible entries ordered by rank ascending,
     * up to 200, with no per-user trimming. Firestore's orderBy leaves out documents that lack a
     * rank field, and the visibility filter with a rank order needs its own composite index. Each
     * call replaces the adapter, so rows from a previously chosen week are cleared.
     */
    private void get_winners_data(int week_no) {



        String week = "week_"+week_no;
        Log.d("TAG","week"+week);
        FirebaseFirestore.getInstance()
                .collection("week_contest")
                .document(week)
                .collection("board")
                .whereEqualTo("visibility",1)
                .orderBy("rank", Query.Direction.ASCENDING)
                .limit(200)
                .get()

                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // a failed query has no result to read; the failure listener handles it
                        if (!task.isSuccessful()) {
                            return;
                        }
                        List<DocumentSnapshot> snapshots = task.getResult().getDocuments();
                        Log.d("TAG","dsize"+snapshots.size());
                        if(snapshots!=null){

                            if(snapshots.size()>0){

                                // With rows present, the list is shown and the empty-state image
                                // and text are hidden. The empty and failure branches do the
                                // reverse.
                                empty_winner_img.setVisibility(View.GONE);
                                no_winners_text.setVisibility(View.GONE);
                                winner_recycler.setVisibility(View.VISIBLE);
                                // The adapter's third argument is true only here, for a non-empty
                                // winners list. Every other adapter created in this class passes
                                // false.
                                winner_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),snapshots,true));

                            } else {

                                empty_winner_img.setVisibility(View.VISIBLE);
                                no_winners_text.setVisibility(View.VISIBLE);
                                winner_recycler.setVisibility(View.GONE);
                                // An empty week still gets an adapter with a null list, so the
                                // rows of the previously shown week disappear along with the list
                                // view.
                                winner_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),null,false));

                            }
                        }
                        else {
                            empty_winner_img.setVisibility(View.VISIBLE);
                            no_winners_text.setVisibility(View.VISIBLE);
                            winner_recycler.setVisibility(View.GONE);

                            winner_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),null,false));

                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // On failure the list is cleared and the empty-state views are shown.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure path gives the same result as an empty week, so a network or
                        // index error looks like a week with no winners.
                        empty_winner_img.setVisibility(View.VISIBLE);
                        no_winners_text.setVisibility(View.VISIBLE);
                        winner_recycler.setVisibility(View.GONE);
                        winner_recycler.setAdapter(new All_Winner_Adapter(getApplicationContext(),null,false));
                    }
                });




    }



    /**
     * The toolbar's up arrow behaves exactly like Back. Returning true tells the framework the
     * navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed has finished the activity, so the slide animations
        // replace the default exit transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }
}
