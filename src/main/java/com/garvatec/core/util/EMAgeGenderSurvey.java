/*
 * Offers an age and gender survey to a user who did not qualify. A long toast shows the given
 * message, and a confirm dialog opens right after it. Only the OK button builds a two-dropdown
 * form and hands it to EMFormViewController, configured with the other_app_eligibility server
 * method. Nothing appears when the activity is null or finishing.
 */
package com.garvatec.core.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.form.EMFormViewController;

import java.util.ArrayList;
import java.util.List;

public class EMAgeGenderSurvey {
	
	public static void showMessageThenSurvey(final EMCoreActivity activity, String aMsg) {
        if (EMMasterUtil.isValidActivity(activity)) {
        		// The toast and the dialog are shown back to back, so the caller's message stays
        		// visible while the dialog asks about the survey.
        		Toast.makeText(activity, aMsg, Toast.LENGTH_LONG).show();
		        new AlertDialog.Builder(activity)
		        .setTitle(R.string.meter_message)
		        .setMessage(R.string.dont_qualify_take_survey_text)
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		            @Override public void onClick(DialogInterface dialog, int which) {
		                // Cancel only closes the dialog; no form is built.
		                dialog.cancel();
		            }
		        })
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            @Override public void onClick(DialogInterface dialog, int which) {
		            		showAgeGenderSurvey(activity);
		            }
		        })
		        .show();
        }
    }
	
	private static void showAgeGenderSurvey(EMCoreActivity activity) {
    		EMTForm form = getAgeGenderSurvey();
    		EMFormViewController formView = new EMFormViewController(activity, form);
    		// The server method is set before showView, so it is already in place when the view
    		// appears.
    		formView.setServerMethod("other_app_eligibility");
    		formView.showView();
    }
    
    /**
     * Builds a new form on each call. Gender comes first, then the age group. Answers are keyed by
     * the ids id_gender and id_age, and the choices keep the insertion order shown.
     */
    private static EMTForm getAgeGenderSurvey() {
    		List<EMTFormElement> formElementLst = new ArrayList<EMTFormElement>();
    		
    		EMTFormElement genderElement = new EMTFormElement();
    		genderElement.id = "id_gender";
    		genderElement.type = "DROPDOWN";
    		genderElement.label = "Gender";
    		List<String> genderChoices = new ArrayList<String>();
    		genderChoices.add("male");
    		genderChoices.add("female");
    		genderElement.choices = genderChoices;
        
    		EMTFormElement ageElement = new EMTFormElement();
    		ageElement.id = "id_age";
    		ageElement.type = "DROPDOWN";
    		ageElement.label = "Age Group";
    		List<String> ageChoices = new ArrayList<String>();
    		ageChoices.add("less than 18");
    		ageChoices.add("18 - 25");
    		ageChoices.add("25 - 35");
    		ageChoices.add("35 - 55");
    		ageChoices.add("over 55");
    		ageElement.choices = ageChoices;

    		formElementLst.add(genderElement);
    		formElementLst.add(ageElement);
    		
    		return new EMTForm(formElementLst);
    }

}
