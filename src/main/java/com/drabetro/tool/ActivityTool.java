/*
 * Maps a content model id to its detail activity and starts it with the caller's intent, keeping
 * the extras already on it.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabetro.android.DrabeTroActionDetail;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSpTopicDetail;
import com.drabetro.android.DrabeTroSurveyDetail;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.DrabeTroVoteDetail;

/**
 * 按模型打开详情页
 */
public class ActivityTool {

	/**
	 * Opens the detail screen of the model with the intent's extras (contentid and the rest).
	 * An unknown model opens nothing.
	 */
	public static void JumpActivity(Context context, Intent intent, int modelid) {
		Class<?> cls;
		// Ids 5 and 6, and any other unlisted id, fall to default, which returns without starting
		// anything.
		switch (modelid) {
		case 1:// 文章
			cls = DrabeTroArticaleDetail.class;
			break;
		case 2:// 组图
			cls = DrabeTroGroupPicsDetail.class;
			break;
		case 3:// 链接
			cls = DrabeTroLinktoDetail.class;
			break;
		case 4:// 视频
			cls = DrabeTroVideosDetail.class;
			break;
		case 7:// 活动
			cls = DrabeTroActionDetail.class;
			break;
		case 8:// 投票
			cls = DrabeTroVoteDetail.class;
			break;
		case 9:// 调查
			cls = DrabeTroSurveyDetail.class;
			break;
		case 10:// 专题
			cls = DrabeTroSpTopicDetail.class;
			break;
		default:
			return;
		}
		// setClass points the intent at the chosen screen, replacing any component it named; the
		// extras stay.
		intent.setClass(context, cls);
		// A receiver's context is not an Activity, so the screen needs a task of its own.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Started from an Activity, the screen joins that activity's task.
		context.startActivity(intent);
	}
}
