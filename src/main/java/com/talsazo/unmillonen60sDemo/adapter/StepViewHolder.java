/*
 * Renders one Step as a list item: a quiz card, a bridge panel or neither, plus up to twelve road
 * segments chosen by a bit mask. The constructor looks up every child view once and loads the
 * shared question_types array on first use. populateView then sets the item's focusability and
 * panels, and for quiz types also the title, money text, level image, colour and progress bar,
 * from the Step's fields; it ends by calling setRoads. The viewInitialized flag limits the
 * entrance animation to the first populate of a holder, so reused views do not animate again.
 */
package com.talsazo.unmillonen60sDemo.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talsazo.unmillonen60sDemo.R;
import com.talsazo.unmillonen60sDemo.data.LanguageManager;
import com.talsazo.unmillonen60sDemo.data.model.Step;
import com.talsazo.unmillonen60sDemo.data.model.StepF;
import com.talsazo.unmillonen60sDemo.utils.Logg;
import com.talsazo.unmillonen60sDemo.utils.Util;

import java.text.Format;

/**
 * ViewHolder pattern
 */
public class StepViewHolder {
    private static final String TAG = "StepViewHolder";
    private boolean viewInitialized = false;

    /**
     * Shared by all holders and filled only from the first holder's context; step.type indexes it
     * to pick a card title.
     */
    public static String[] question_types;

    /**
     * Road indices 0 to 11; each is also the bit position in the roads mask that controls the
     * matching road layout.
     */
    public static final int ROAD_01 = 0;
    public static final int ROAD_02 = 1;
    public static final int ROAD_03 = 2;
    public static final int ROAD_04 = 3;
    public static final int ROAD_05 = 4;
    public static final int ROAD_06 = 5;
    public static final int ROAD_07 = 6;
    public static final int ROAD_08 = 7;
    public static final int ROAD_09 = 8;
    public static final int ROAD_10 = 9;
    public static final int ROAD_11 = 10;
    public static final int ROAD_12 = 11;


    private View viewRoot;
    private View linearLayoutQuiz;
    private LinearLayout linearLayoutBridge;
    private TextView textViewTitle;
    private TextView textViewStepMoney;
    private ImageView imageViewItemStep;
    private LinearLayout linearLayoutPercent;
    private LinearLayout linearLayoutRoad01;
    private LinearLayout linearLayoutRoad02;
    private LinearLayout linearLayoutRoad03;
    private LinearLayout linearLayoutRoad04;
    private LinearLayout linearLayoutRoad05;
    private LinearLayout linearLayoutRoad06;
    private LinearLayout linearLayoutRoad07;
    private LinearLayout linearLayoutRoad08;
    private LinearLayout linearLayoutRoad09;
    private LinearLayout linearLayoutRoad10;
    private LinearLayout linearLayoutRoad11;
    private LinearLayout linearLayoutRoad12;

    /**
     * Taken from LanguageManager for each holder and used to format the money amount of the step's
     * level.
     */
    private final Format currencyFormat;

    public StepViewHolder(View convertView, Context context) {
        Logg.i(TAG, "ViewHolderCoupon View id=" + convertView.getId());

        viewRoot = convertView;

        linearLayoutQuiz = convertView.findViewById(R.id.linearLayoutQuiz);
        // The elevation is given as 6 dp and converted to pixels, so the card's raised look scales
        // with screen density.
        ViewCompat.setElevation(linearLayoutQuiz, Util.convertDpToPixel(6.0f, context));

        linearLayoutBridge = convertView.findViewById(R.id.linearLayoutBridge);
        textViewTitle = convertView.findViewById(R.id.textViewTitle);
        textViewStepMoney = convertView.findViewById(R.id.textViewStepMoney);
        imageViewItemStep = convertView.findViewById(R.id.imageViewItemStep);
        linearLayoutPercent = convertView.findViewById(R.id.linearLayoutPercent);

        linearLayoutRoad01 = convertView.findViewById(R.id.linearLayoutRoad01);
        linearLayoutRoad02 = convertView.findViewById(R.id.linearLayoutRoad02);
        linearLayoutRoad03 = convertView.findViewById(R.id.linearLayoutRoad03);
        linearLayoutRoad04 = convertView.findViewById(R.id.linearLayoutRoad04);
        linearLayoutRoad05 = convertView.findViewById(R.id.linearLayoutRoad05);
        linearLayoutRoad06 = convertView.findViewById(R.id.linearLayoutRoad06);
        linearLayoutRoad07 = convertView.findViewById(R.id.linearLayoutRoad07);
        linearLayoutRoad08 = convertView.findViewById(R.id.linearLayoutRoad08);
        linearLayoutRoad09 = convertView.findViewById(R.id.linearLayoutRoad09);
        linearLayoutRoad10 = convertView.findViewById(R.id.linearLayoutRoad10);
        linearLayoutRoad11 = convertView.findViewById(R.id.linearLayoutRoad11);
        linearLayoutRoad12 = convertView.findViewById(R.id.linearLayoutRoad12);

        // Loaded only while still null, so later holders reuse the first array instead of reading
        // resources again.
        if (question_types == null) {
            question_types = context.getResources().getStringArray(LanguageManager.getStringArrayTypes());
        }

        currencyFormat = LanguageManager.getCurrencyFormat();
    }


    public void populateView(Step step) {
        Logg.i(TAG, "populateView coupon id=" + step.id);

        // state 1: step completed
        if (step.state == 1) {
            viewRoot.setFocusable(false);
        } else {
            viewRoot.setFocusable(true);
        }

        // Both panels are hidden first, so a reused view never keeps the panel of its previous
        // step; only the branch for the current type turns one back on.
        linearLayoutQuiz.setVisibility(View.GONE);
        linearLayoutBridge.setVisibility(View.GONE);

        // Type 22 shows the bridge panel, types 20 and 23 show no panel, and every other type
        // shows the quiz card.
        switch (step.type) {
            case 22:
                linearLayoutBridge.setVisibility(View.VISIBLE);
                break;
            case 20:

                break;
            case 23:

                break;

            default:
                linearLayoutQuiz.setVisibility(View.VISIBLE);
                // viewInitialized is set after the switch for every type, so a holder whose first
                // step was type 20, 22 or 23 never animates its quiz card later.
                if (!viewInitialized) {
                    startAnimationAlphaAndScale(step.id);
                }

                // four quizzes per round
                int quizInRound = 4;
                // Integer division puts ids 0 to 3 in round 1 and ids 4 to 7 in round 2; id 9
                // gives 9 / 4 + 1 = 3.
                int roundNumber = step.id / quizInRound + 1;

                // A type outside question_types leaves the title as it was, which may be text from
                // an earlier step on a reused view.
                if (step.type >= 0 && step.type < question_types.length) {
                    // A type-0 step after the first round shows the level string with the round
                    // number in place of the type name; id 4 with type 0 gives round 2.
                    if (step.type == 0 && roundNumber > 1) {

                        textViewTitle.setText(textViewTitle.getContext().getString(R.string.level, roundNumber));

                    } else {
                        textViewTitle.setText(question_types[step.type]);
                    }
                }
                // step.level indexes the StepF money and image arrays, and step.type indexes the
                // colour array, so both must be within those arrays' bounds.
                textViewStepMoney.setText(currencyFormat.format(StepF.MONEY_LEVEL[step.level]));
                imageViewItemStep.setImageResource(StepF.DRAWABLE_ID_LEVEL_R[step.level]);

                linearLayoutQuiz.setBackgroundColor(StepF.COLOR_TYPE[step.type]);

                // A completed step clears the disabled overlay, hides the padlock and sizes the
                // progress bar by the share of the level's money gained; any other state shows the
                // overlay and padlock.
                if (step.state == 1) {
                    linearLayoutQuiz.findViewById(R.id.viewQuizDisabled).setBackgroundResource(R.color.transparent);
                    linearLayoutQuiz.findViewById(R.id.imageViewPadlock).setVisibility(View.GONE);
                    // A gain of 50 on a level worth 200 gives weight 25 for the filled bar.
                    float weight = (float) step.gain / StepF.MONEY_LEVEL[step.level] * 100.0f;
                    // A width of 0 with a weight lets the parent LinearLayout size the bar from
                    // this weight relative to its siblings.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
                    linearLayoutPercent.setLayoutParams(layoutParams);
                    linearLayoutPercent.setBackgroundColor(StepF.COLOR_TYPE[step.type]);
                } else {
                    linearLayoutQuiz.findViewById(R.id.viewQuizDisabled).setBackgroundResource(R.color.transparent_for_quiz_disabled);
                    linearLayoutQuiz.findViewById(R.id.imageViewPadlock).setVisibility(View.VISIBLE);
                    // A weight of 0 collapses the bar, undoing any width a reused view kept from a
                    // completed step.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
                    linearLayoutPercent.setLayoutParams(layoutParams);
                }


                break;
        }

        viewInitialized = true;

        // Roads are set for every type, including the bridge and the types that show no panel.
        setRoads(step.roads);
    }


    /**
     * Shows road i when bit i of roads is set and makes it INVISIBLE, keeping its space,
     * otherwise; -1 counts as no roads. For roads = 5, binary 101 reversed is "101", so roads 01
     * and 03 show and the other ten are invisible.
     */
    public void setRoads(Integer roads) {
        if (roads == -1) {
            roads = 0;
        }
        // The radix-2 string has no leading zeros and can be shorter than 12; the length check in
        // the loop treats each missing position as 0.
        String binaryString = Integer.toString(roads, 2);
        StringBuilder stringBuilder = new StringBuilder(binaryString);

        // bit i (from the least significant) controls road i
        binaryString = stringBuilder.reverse().toString();

        int visibility;
        // A mask of 13 or more binary digits (4096 or above) changes no road, so each road keeps
        // its previous visibility.
        if (binaryString.length() <= 12) {
            for (int i = 0; i < 12; i++) {
                if (binaryString.length() > i && binaryString.charAt(i) == '1') {
                    visibility = View.VISIBLE;
                } else {
                    visibility = View.INVISIBLE;
                }

                // The ROAD_ constants run from 0 to 11, so index i picks the road layout numbered
                // i + 1.
                switch (i) {
                    case StepViewHolder.ROAD_01:
                        linearLayoutRoad01.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_02:
                        linearLayoutRoad02.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_03:
                        linearLayoutRoad03.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_04:
                        linearLayoutRoad04.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_05:
                        linearLayoutRoad05.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_06:
                        linearLayoutRoad06.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_07:
                        linearLayoutRoad07.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_08:
                        linearLayoutRoad08.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_09:
                        linearLayoutRoad09.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_10:
                        linearLayoutRoad10.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_11:
                        linearLayoutRoad11.setVisibility(visibility);
                        break;
                    case StepViewHolder.ROAD_12:
                        linearLayoutRoad12.setVisibility(visibility);
                        break;
                }
            }
        }
    }


    /**
     * Grows the quiz card from zero size about its centre while fading it from 0.2 to full opacity
     * over 600 ms, with one shared interpolator. The delay is 200 ms per group of four ids, so
     * cards of the same round start together: id 9 waits 200 × (9 / 4) = 400 ms.
     */
    private void startAnimationAlphaAndScale(long id) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(600L);
        animationSet.setStartOffset(200L * (id / 4));

        float fromScale = 0.0f;
        float toScale = 1.0f;
        float pivotX = 0.5f;
        float pivotY = 0.5f;
        Animation scale = new ScaleAnimation(fromScale, toScale, fromScale, toScale
                , Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        animationSet.addAnimation(scale);

        float fromAlpha = 0.2f;
        float toAlpha = 1.0f;
        Animation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        animationSet.addAnimation(alpha);

        linearLayoutQuiz.startAnimation(animationSet);
    }
}
