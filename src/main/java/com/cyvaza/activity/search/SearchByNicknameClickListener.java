/*
 * Handles the nickname submit button. A blank name gets a toast and nothing else. Otherwise a
 * NicknameQueryBuilder is built from the typed text and the activity's items and returned under
 * the "ruleMaker" extra. Finally the parent activity is finished.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.search.query.NicknameQueryBuilder;

class SearchByNicknameClickListener implements View.OnClickListener {
	final SearchByNicknameActivity activity;
	
	SearchByNicknameClickListener(SearchByNicknameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_by_nickname_submit: {
			String name = activity.nameInput.getText().toString().trim();
			// The name is trimmed first, so input made only of spaces also counts as blank.
			if(name == null || name.equals("")) {
				Toast.makeText(activity.context, R.string.err_search_by_nickname_blank, Toast.LENGTH_SHORT).show();
				return;
			}
			NicknameQueryBuilder maker = new NicknameQueryBuilder();
			// The query is given the raw field text, not the trimmed name.
			maker.initQuery(activity.nameInput.getText().toString(), activity.items, activity);
			Intent intent = new Intent();
			intent.putExtra("ruleMaker", maker);
			// The result is set on, and the finish applied to, getParent(), because this screen
			// runs inside a parent activity that receives it.
			activity.getParent().setResult(Activity.RESULT_FIRST_USER, intent);
			activity.getParent().finish();
			break;
		}
		default:
			break;
		}
	}
}
