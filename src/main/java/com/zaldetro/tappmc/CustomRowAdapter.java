/*
 * Renders each game as a list row showing its goal amount, start date and time, duration, and
 * progress toward the goal. getView binds one Games entry and derives the percentage through
 * getPercentage. It then chooses one of four styles: finished and reached, finished and short of
 * goal, current and started, or current and not started.
 */
package com.zaldetro.tappmc;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetro.tappmc.models.Games;
import com.zaldetro.tappmc.utils.AppConstants;
import com.zaldetro.tappmc.utils.MyDateUtil;

import java.util.ArrayList;

public class CustomRowAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    Context context;
    ArrayList<Games> modelClass = new ArrayList<>();

    public CustomRowAdapter(Context con, ArrayList<Games> mc) {
        this.context = con;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.modelClass = mc;
    }

    @Override
    public int getCount() {
        return modelClass.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the Games object; callers must index their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        View raw_view = view;
        // This Holder is thrown away when a recycled row already carries one in its tag.
        Holder holder = new Holder();

        //It Holds the References of the ViewHolder Variables
        if (raw_view == null) {
            raw_view = layoutInflater.inflate(R.layout.custom_raw, null);
            holder.tv_goalpercent = (TextView) raw_view.findViewById(R.id.tv_goalpercent);
            holder.tv_goal = (TextView) raw_view.findViewById(R.id.tv_goal);
            holder.tv_date = (TextView) raw_view.findViewById(R.id.tv_date);
            holder.tv_start_time = (TextView) raw_view.findViewById(R.id.tv_start_time);
            holder.tv_duration = (TextView) raw_view.findViewById(R.id.tv_duration);
            holder.tv_goalLabel = (TextView) raw_view.findViewById(R.id.tv_goalLabel);
            holder.lin_background = (LinearLayout) raw_view.findViewById(R.id.lin_background);
            holder.v_divider = raw_view.findViewById(R.id.v_divider);

            //Set holder type to raw_view
            raw_view.setTag(holder);
        } else {
            holder = (Holder) raw_view.getTag();
        }

        Games game = modelClass.get(pos);

        // The start date is split on single spaces and must have at least three parts. The first
        // part is shown as the date, and the second and third are rejoined as the start time;
        // fewer parts throw ArrayIndexOutOfBoundsException.
        String[] arrStartDate = game.getStartDate().split(" ");
        holder.tv_goal.setText("$" + game.getGoalValue());
        holder.tv_date.setText(arrStartDate[0]);
        holder.tv_start_time.setText(arrStartDate[1] + " " + arrStartDate[2]);

        // Duration text is built by MyDateUtil from the raw start and end strings, not from the
        // split parts.
        holder.tv_duration.setText(MyDateUtil.getStringDuration(MyDateUtil.getDuration(game.getStartDate(), game.getEndDate())));

        //calculate the goal percentage
        int goalPercentage = getPercentage(game.getGoalValue(), game.getWorkPlanCount());
        // An isCurrent of 0 marks a finished game. Every branch sets colours, background and label
        // state explicitly because recycled rows may arrive styled for a different game.
        if (game.getIsCurrent() == 0) {
            holder.tv_goalLabel.setVisibility(View.VISIBLE);
            //Game has completed
            if (goalPercentage == 100) {
                // Only a percentage at the 100 cap counts as reached, so any game whose count
                // meets or passes its goal gets the white "GOAL REACHED!" style.
                holder.tv_goalpercent.setText("GOAL");
                holder.tv_goalLabel.setText("REACHED!");
                holder.tv_goalpercent.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_goal.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_goalLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.v_divider.setBackgroundResource(R.color.white);
                holder.lin_background.setBackgroundResource(R.drawable.reach_goal_arrow);
            }else{
                // For example, 75 renders as "75%" over "OF GOAL" on the grey-divider background.
                holder.tv_goalpercent.setText(goalPercentage + "%");
                holder.lin_background.setBackgroundResource(R.drawable.of_goal_arrow);
                holder.tv_goalpercent.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.tv_goal.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.tv_goalLabel.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.v_divider.setBackgroundResource(android.R.color.darker_gray);
                holder.tv_goalLabel.setText("OF GOAL");
            }
        } else {
            //Game is the current one
            holder.tv_goalLabel.setVisibility(View.GONE);
            // A current game starts with its label hidden and the text "GOAL". Only the started
            // phase below replaces these with a percentage and "ON GOING".
            holder.tv_goalpercent.setText("GOAL");
            holder.lin_background.setBackgroundResource(R.drawable.of_goal_arrow);
            //game is in the on going phase
            if (game.getPhaseId().equalsIgnoreCase(AppConstants.ID_TAPP_APP_GAME_STARTED_PHASE)) {
                // Phase ids are compared ignoring case.
                holder.tv_goalLabel.setVisibility(View.VISIBLE);
                holder.tv_goalLabel.setText("ON GOING");
                holder.tv_goalpercent.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_goal.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.tv_goalLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                holder.v_divider.setBackgroundResource(R.color.white);
                holder.lin_background.setBackgroundResource(R.drawable.ongoing_goal_arrow);
                holder.tv_goalpercent.setText(goalPercentage + "%");
            }  else {
                // A current game not yet started keeps "GOAL" with its label hidden, but the dark
                // colours must still be reset for recycled rows.
                holder.tv_goalpercent.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.tv_goal.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.tv_goalLabel.setTextColor(ContextCompat.getColor(context, R.color.rdodark));
                holder.v_divider.setBackgroundResource(android.R.color.darker_gray);
            }
        }

        return raw_view;
    }

    public int getPercentage(long goal, int games_beers) {
        // The count is multiplied by 100 before integer division and then capped. For example, 45
        // of 60 gives 4500 / 60 = 75, and 80 of 60 gives 133, stored as 100. A goal of 0 makes the
        // long division throw ArithmeticException.
        int percentage = (int) ((games_beers * 100) / goal);
        if (percentage > 100)
            percentage = 100;
        return percentage;
    }

    //Holder Class Variables
    public class Holder {
        TextView tv_goal,tv_goalLabel, tv_date, tv_start_time, tv_duration, tv_goalpercent;
        LinearLayout lin_background;
        View v_divider;
    }

}
