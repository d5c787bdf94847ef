/*
 * Binds a growing list of DianDiItem posts to list rows, each showing the author, the text with an
 * optional blue category prefix, photos, time, praise and collect toggles, and an inline reply
 * thread. The hosting screen injects its click listeners through the setters, and getView attaches
 * them on every bind. Those listeners find their target through view tags: the Integer row
 * position for praise, collect and reply, and the DianDiItemReply object for sub-reply clicks. The
 * update methods change the items in contents and then call notifyDataSetChanged, so getView
 * redraws the rows from the changed data.
 */
package com.talnetra.renrenxinli.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnetra.renrenxinli.R;
import com.talnetra.renrenxinli.activity.Base;
import com.talnetra.renrenxinli.domain.DianDiItem;
import com.talnetra.renrenxinli.domain.DianDiItemReply;
import com.talnetra.renrenxinli.domain.Photo;
import com.talnetra.renrenxinli.utils.CommonTool;
import com.talnetra.renrenxinli.utils.SmileUtils;
import com.talnetra.renrenxinli.utils.UserUtils;
import com.talnetra.renrenxinli.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import me.joesupper.core.util.StringUtils;
import me.joesupper.core.util.TimeUtil;

/**
 * 处理心情广场列表的对应适配器
 *
 */
public class RecordPlazaAdapter extends BaseAdapter {
	/**
	 * Reply lines are counted across main replies and sub replies together; lines at index 6 and
	 * above start hidden behind a "show more" entry.
	 */
	private static final int MAX_REPLY_COUNT = 6;
	private Base activity;
	private ArrayList<DianDiItem> contents;
	private OnClickListener concernsAddListener;
	private OnClickListener praiseClickListener;
	private OnClickListener replyClickListener;
	private OnClickListener subReplyClickListener;
	/**
	 * Shared expander for collapsed threads: removes the clicked "more" view from its parent and
	 * then makes every remaining child visible.
	 */
	private OnClickListener loadMoreClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LinearLayout parent = (LinearLayout) v.getParent();
			// Removing the view first keeps the loop below from showing the "more" entry again.
			parent.removeView(v);
			int childCount = parent.getChildCount();
			for(int i=0;i<childCount;i++){
				parent.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	};
	private int screenWidth;
	private int pictureWidth;
	
	public RecordPlazaAdapter(Base activity){
		this.activity=activity;
		contents=new ArrayList<DianDiItem>();
		screenWidth = this.activity.initScreenW();
		
		// Grid cell size is two thirds of the screen split into three columns, e.g. 1080 px wide:
		// (int)(712.8) = 712, and 712 / 3 = 237 px per square cell.
		pictureWidth=(int)(screenWidth*0.66)/3;
	}
	
	public void setConcernsAddListener(OnClickListener concernsAddListener) {
		this.concernsAddListener = concernsAddListener;
	}

	public void setPraiseClickListener(OnClickListener praiseClickListener) {
		this.praiseClickListener = praiseClickListener;
	}
	
	

	public void setReplyClickListener(OnClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}

	public void setSubReplyClickListener(OnClickListener subReplyClickListener) {
		this.subReplyClickListener = subReplyClickListener;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so two items that hash alike get the same id.
		return getItem(position).hashCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The view holder runs its child lookups only when a row is inflated; recycled rows reuse
		// the Holder stored in the view tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.record_plaza_item_layout,
					null);
			holder = new Holder();
			holder.avatar=(ImageView)convertView.findViewById(R.id.record_plaza_item_avatar);
			// Created once per inflated row; the item comes from the avatar tag that is reset on
			// every bind, so a recycled row opens the currently shown author.
			holder.avatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DianDiItem item=(DianDiItem)v.getTag();
					//如果是匿名用户，点击后不进行跳转
					if(!item.isAnonymous()){
						// Master users open the user info page; other users open the profile page,
						// which also needs the username.
						if(UserUtils.isMaster(item.getIs_master())){
							UserUtils.toUserInfo(activity, item.getUid());
						}else
						UserUtils.toProfile(activity, item.getUid(), item.getUsername());
					}
				}
			});
			holder.name = (TextView) convertView
					.findViewById(R.id.record_plaza_item_name);
			holder.concernsAdd = (TextView) convertView
					.findViewById(R.id.record_plaza_concerns_add);
			holder.msg = (TextView) convertView
					.findViewById(R.id.record_plaza_item_msg);
			holder.time = (TextView) convertView
					.findViewById(R.id.friends_records_item_time);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.record_plaza_item_photo);
			holder.pictures = (LinearLayout) convertView
					.findViewById(R.id.pictures);
			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.replies = (LinearLayout) convertView
					.findViewById(R.id.replies);
			holder.line=(ImageView)convertView.findViewById(R.id.item_line);
			
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		DianDiItem  content = contents.get(position);
		if(!content.isAnonymous()){
			holder.name.setText(content.getUsername());
		}else holder.name.setText(R.string.anonymous);
		// Without a category the text is just the smiley-rendered content. Otherwise the category
		// is wrapped in curly quotes, coloured blue across its whole length, and followed by a
		// space and the content.
		if(StringUtils.isEmpty(content.getCategory())){
			holder.msg.setText(SmileUtils.getSmiledText(activity, content.getContent()));
		}else{
			String topic = "“"+content.getCategory()+"”";
			 SpannableStringBuilder builder = new  SpannableStringBuilder(topic);
			 ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
			 builder.setSpan(blueSpan, 0, topic.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 holder.msg.setText( builder.append(" ").append(SmileUtils.getSmiledText(activity, content.getContent())));
		}
		
		// The default avatar for the author's sex is set first, so a recycled row never keeps the
		// previous author's picture. Anonymous authors keep this default because the remote load
		// below is skipped for them.
		holder.avatar.setImageResource(UserUtils.isMale(content.getSex()) ? R.drawable.male_default_avatar :R.drawable.female_default_avatar);
		holder.avatar.setTag(content);
		if(!content.isAnonymous()){
			CommonTool.roundPicture(activity.getImageLoader(), holder.avatar, null, content.getUid());
		}
		//图片预览处理，如果只有一张，则单张；否则 调GridView
		holder.photo.setVisibility(View.GONE);
		holder.pictures.setVisibility(View.GONE);
		if(content.getPhotos()!=null){
			
			// More than one photo uses a three-column grid. A list of size 0 or 1 takes the
			// single-image branch, which loads getPhoto().
			if (content.getPhotos().size() > 1) {
				holder.photo.setVisibility(View.GONE);
				holder.pictures.setVisibility(View.VISIBLE);
				// Clearing first stops a recycled row from stacking a second grid under the old
				// one.
				holder.pictures.removeAllViews();
				holder.pictures.addView(getPictureGridView(content));
				
			} else {
				holder.photo.setVisibility(View.VISIBLE);
				holder.pictures.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.width = screenWidth / 3;
				// Integer steps give a 4:5 frame, e.g. 1080 px wide: 360 wide and 360 / 4 * 5 =
				// 450 high.
				layoutParams.height = screenWidth / 3 / 4 * 5;
				holder.photo.setLayoutParams(layoutParams);

			
				
				activity.getImageLoader().displayImage(content.getPhoto(), holder.photo);
				holder.photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the picture viewer on a one-element list at index 0.
						CommonTool.toPictureSideActivity(
								activity,
								new ArrayList<Photo>() {
									{
										add(new Photo(content.getPhoto()));
									}
								}, 0);

					}
				});
			
			}
		}
		
		
		// The dateline is parsed as seconds. The long literal makes the multiplication run in
		// long, so seconds past about 2.1 million do not overflow int when turned into
		// milliseconds. A non-numeric dateline throws NumberFormatException.
		holder.time.setText(TimeUtil.timeLongToStr(
				Integer.valueOf(content.getDateline()) * 1000l));
		
		holder.praise.setText(content.getPraise_total());
		holder.praise.setCompoundDrawablesWithIntrinsicBounds(
				content.isPraised()?R.drawable.attention_pink_icon: R.drawable.attention_gray_icon,
				0, 0, 0);
		// The position tag lets the praise listener map the click back to contents, for example
		// through updateItemPraise.
		holder.praise.setTag(Integer.valueOf(position));
		if(praiseClickListener!=null)
			holder.praise.setOnClickListener(praiseClickListener);
		
		holder.concernsAdd.setText(content.isCollected() ? R.string.concerns_cancel : R.string.add_concerns);
		holder.concernsAdd.setTag(Integer.valueOf(position));
		// This is set even when no listener was supplied.
		holder.concernsAdd.setOnClickListener(concernsAddListener);
		holder.reply.setText(content.getReply_total());
		holder.reply.setTag(Integer.valueOf(position));
		if(replyClickListener!=null)
			holder.reply.setOnClickListener(replyClickListener);
		
		holder.replies.setTag(Integer.valueOf(position));
		fillReplies(holder.replies, content,position);
		
		// The divider below the row is hidden only on the last row.
		holder.line.setVisibility(contents.size()==position+1?View.INVISIBLE:View.VISIBLE);
		return convertView;
	}
	/**
	 * 修改回复信息
	 * @param replies 回复列表
	 * @param content 内容
	 * @param pos 该内容在列表中的位置
	 */
	private void fillReplies(LinearLayout replies,DianDiItem content,int pos){
		ArrayList<DianDiItemReply> replies_list=content.getReplies();
		// A null reply list is treated as empty, which hides the container.
		if(replies_list==null)
			replies_list=new ArrayList<DianDiItemReply>();
		replies.removeAllViews();
		replies.setVisibility(replies_list.isEmpty()?View.GONE:View.VISIBLE);
		int index=0; 
		for(DianDiItemReply reply:replies_list){
			TextView textView=replyTextView(reply, true,index<MAX_REPLY_COUNT );
			replies.addView(textView);
			index++;
			if(reply.getSub_reply()!=null)
				for(DianDiItemReply subReply:reply.getSub_reply()){
					TextView subTextView=replyTextView(subReply, false,index<MAX_REPLY_COUNT);
					replies.addView(subTextView);
					index++;
				}
		}
		if(index>MAX_REPLY_COUNT){
			TextView moreReply = new TextView(activity);
			LinearLayout.LayoutParams lpCounter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpCounter.setMargins(3, 3, 3, 3);
			moreReply.setLayoutParams(lpCounter);
			moreReply.setText(R.string.show_more_reply);
			moreReply.setOnClickListener(loadMoreClickListener);
			// Inserting at index 6 places the entry between the visible and hidden lines.
			replies.addView(moreReply,MAX_REPLY_COUNT);
		}
		if(!replies_list.isEmpty()){
			TextView lastTextView=new TextView(activity);
			LinearLayout.LayoutParams lpCounter = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lpCounter.setMargins(3, 3, 3, 3);
			lastTextView.setLayoutParams(lpCounter);
			lastTextView.setPadding(5, 5, 5, 5);
			
			lastTextView.setText(R.string.i_want_to_reply);
			lastTextView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			lastTextView.setOnClickListener(loadMoreClickListener);
			
			replies.addView(lastTextView);
			// The tag is the same Integer position as on holder.reply, so replyClickListener can
			// handle both views alike.
			lastTextView.setTag(pos);
			lastTextView.setOnClickListener(replyClickListener);
		}
	}
	
	/**
	 * Builds one reply line: the magenta username, then optionally "回复" and the magenta target
	 * username, then ":" and the smiley-rendered content. The tag is the reply itself for
	 * subReplyClickListener.
	 */
	private TextView replyTextView(DianDiItemReply reply,boolean isMainFeed,boolean isVisible){
		TextView textView=new TextView(activity);
		LinearLayout.LayoutParams lpCounter = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpCounter.setMargins(3, 3, 3, 3);
		textView.setLayoutParams(lpCounter);
		textView.setTextColor(activity.getResources().getColor(R.color.as_brown8));
		textView.setTag(reply);
		// Only main replies get the selector background and the sub-reply listener; sub-reply
		// lines are made non-clickable below.
		if(subReplyClickListener!=null&&isMainFeed){
			textView.setBackgroundResource(R.drawable.item_selector);
			textView.setOnClickListener(subReplyClickListener);
		}
		textView.setClickable(isMainFeed);
		
		SpannableStringBuilder userNameBuilder=new SpannableStringBuilder(reply.getUsername());
	    ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.MAGENTA);
	    userNameBuilder.setSpan(nameSpan, 0, reply.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    // The target name is skipped when it is null or the literal text "null" in any case.
	    if(reply.getReply_username()!=null&&!"null".equalsIgnoreCase(reply.getReply_username())){
	    	SpannableStringBuilder sub_replyUserNameBuilder=new SpannableStringBuilder(reply.getReply_username());
	    	ForegroundColorSpan replyNameSpan = new ForegroundColorSpan(Color.MAGENTA);
	    	sub_replyUserNameBuilder.setSpan(replyNameSpan, 0, reply.getReply_username().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	
	    	userNameBuilder.append("回复").append(sub_replyUserNameBuilder);
	    }
		textView.setText(userNameBuilder.append(":").append(SmileUtils.getSmiledText(activity, reply.getContent()))	);
		// Lines at index 6 and above start GONE until loadMoreClickListener shows them.
		textView.setVisibility(isVisible?View.VISIBLE:View.GONE);
		return textView;
	}

	/**
	 * 展示图片的gridview
	 */
	private View getPictureGridView(DianDiItem content) {
		View view = View.inflate(activity, R.layout.diandi_picture_gridview,
				null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		// Cells are square, pictureWidth on each side. With the three-argument constructor,
		// tapping a cell opens the viewer at that cell's index.
		SingleImageAdapter adapter = new SingleImageAdapter(activity,pictureWidth,pictureWidth);
		gv.setAdapter(adapter);
		// The grid adapter keeps a reference to the item's own photo list.
		adapter.setPhotos(content.getPhotos());
		return view;
	}
	/**
	 * 更新列表中指定项的赞数
	 * @param position 位置
	 * @param point 赞的增减数量
	 */
	public void updateItemPraise(Integer position,int point){
		// point is added to the item's praise count, e.g. +1 or -1; the refresh then redraws the
		// count and icon.
		contents.get(position).addPraise(point);
		notifyDataSetChanged();
	}
	
	/**
	 * 更新列表中指定项的回复
	 * @param position 位置
	 * @param newReply 新回复
	 * @param point 增减数量
	 */
	public void updateItemReply(int position, DianDiItemReply newReply,int point){
		contents.get(position).updateReply(newReply,point);
		notifyDataSetChanged();
	}
	/**
	 * 向心情广场列表中添加数据
	 * @param list
	 */
	public void add(List<DianDiItem> list) {
		if (contents == null)
			contents = new ArrayList<DianDiItem>();
		// Appends to the existing rows; clear must be called first to replace them.
		contents.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 清空数据
	 */
	public void clear(){
		// This does not call notifyDataSetChanged, so the old rows stay on screen until the next
		// add or update.
		contents.clear();
	}
	/**
	 * 设置所有相同文章的收藏状态
	 * @param position item位置
	 * @param collected 收藏状态
	 */
	public void updateItemCollected(Integer position, boolean collected) {
		DianDiItem current=contents.get(position);
		for(int i=0;i<contents.size();i++){
			DianDiItem content=contents.get(i);
			if(content.getUid().equals(current.getUid())){
				contents.get(i).setCollected(collected);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * 以新的日记内容替换旧的
	 * @param item 新的内容
	 */
	public void changeItem(DianDiItem item) {
		if(contents==null)
			contents=new ArrayList<DianDiItem>();
		// The match uses DianDiItem.equals, and only the first equal entry is replaced. If nothing
		// matches, the list is left unchanged but still refreshed.
		if(contents.contains(item)){
			contents.set(contents.indexOf(item), item);
		}
		notifyDataSetChanged();
	}
	private class Holder{
		ImageView avatar;
		TextView name;
		TextView concernsAdd;
		TextView msg;
		ImageView photo;
		LinearLayout pictures;
		TextView time;
		TextView praise;
		TextView reply;
		LinearLayout replies;
		ImageView line;
	}
}
