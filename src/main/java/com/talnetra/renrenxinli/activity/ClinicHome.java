/*
 * Clinic tab for users who are not masters. It loads a random set of masters into a grid once, on
 * create, and tapping one opens that master's advisory page. It also holds a category grid and a
 * text box for posting an anonymous question. The history action and the post action both require
 * login, and buttonListener checks this before doing either.
 */
package com.talnetra.renrenxinli.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.adapter.ClinicGridAdapter;
import com.talnetra.renrenxinli.adapter.ClinicLoveCatAdapter;
import com.talnetra.renrenxinli.domain.ClinicLoveCatItem;
import com.talnetra.renrenxinli.domain.ClinicMaster;
import com.talnetra.renrenxinli.net.NetAccess;
import com.talnetra.renrenxinli.net.Result;
import com.talnetra.renrenxinli.utils.UserUtils;

import java.util.List;

import me.joesupper.core.ui.NoScrollGridView;
import me.joesupper.core.util.InternetUtil;
import me.joesupper.core.util.StringUtils;

/**
 * 诊所首页（非心理师）：推荐的心理师，匿名提问
 */
public class ClinicHome extends Base {

	private ClinicGridAdapter masterAdapter;
	private ClinicLoveCatAdapter catAdapter;
	private EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinic_home_layout);
		initTitle(R.string.clinic);
		setTopRight(R.string.historical_inquiry, buttonListener);

		NoScrollGridView masterGrid = (NoScrollGridView) findViewById(R.id.clinic_cat);
		masterGrid.setExpanded(true);
		masterAdapter = new ClinicGridAdapter(this);
		masterGrid.setAdapter(masterAdapter);
		masterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserUtils.toMarriageAdvisory(ClinicHome.this, masterAdapter.getItem(position).getUid());
			}
		});

		NoScrollGridView catGrid = (NoScrollGridView) findViewById(R.id.clinic_love_cat);
		catGrid.setExpanded(true);
		catAdapter = new ClinicLoveCatAdapter(this);
		catGrid.setAdapter(catAdapter);
		catGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter keeps the selection; postQuestion later reads it back from the
				// ClinicLoveCatItem constants.
				catAdapter.itemSelect(position);
			}
		});

		content = (EditText) findViewById(R.id.clinic_love_content);
		findViewById(R.id.clinic_question).setOnClickListener(buttonListener);

		loadMasters();
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When not logged in, the login tip is shown and neither action runs.
			if (!UserUtils.loginStatus()) {
				UserUtils.loginTip(ClinicHome.this);
				return;
			}
			switch (v.getId()) {
			case R.id.top_right_view:
				startActivity(new Intent(ClinicHome.this, HistoricalInquiry.class));
				break;
			case R.id.clinic_question:
				postQuestion();
				break;
			}
		}
	};

	private void loadMasters() {
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result<List<ClinicMaster>>>() {
			@Override
			protected Result<List<ClinicMaster>> doInBackground(Object... params) {
				return NetAccess.clinicMastersRand();
			}

			@Override
			protected void onPostExecute(Result<List<ClinicMaster>> result) {
				// Masters are added only on a successful result that has data; on failure the grid
				// stays empty and the request is not retried.
				if (result.isDataSuccess()) {
					masterAdapter.add(result.getData());
				}
			}
		});
	}

	/**
	 * 匿名提问：内容和分类都要填写
	 */
	private void postQuestion() {
		final String question = content.getText().toString().trim();
		ClinicLoveCatItem selected = null;
		// The selection lives on the enum constants, as ClinicLoveCatAdapter keeps it.
		for (ClinicLoveCatItem item : ClinicLoveCatItem.values()) {
			// No break: if several constants are selected, the last one in enum order wins.
			if (item.isSelect()) {
				selected = item;
			}
		}
		// The text is checked before the category, so when both are missing only the text message
		// is shown.
		if (StringUtils.isEmpty(question)) {
			showToast("请输入您的问题");
			return;
		}
		if (selected == null) {
			showToast("请选择问题分类");
			return;
		}
		final String typeId = String.valueOf(selected.getId());
		InternetUtil.startMyTask(new AsyncTask<Object, Object, Result>() {
			@Override
			protected void onPreExecute() {
				showProgressDialog(R.string.submiting, false, null);
			}

			@Override
			protected Result doInBackground(Object... params) {
				return NetAccess.clinicPost(UserUtils.loginUserId(), typeId, question);
			}

			@Override
			protected void onPostExecute(Result result) {
				hideProgressDialog();
				// The server's message is shown either way. The text is cleared only on success,
				// so a failed post can be sent again; the category selection is kept in both
				// cases.
				showToast(result.getMsg());
				if (result.isSuccess()) {
					content.setText("");
				}
			}
		});
	}
}
