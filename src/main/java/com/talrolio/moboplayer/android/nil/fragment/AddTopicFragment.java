/*
 * Lets the user attach topics to one video. Opening the view loads the video's current topics into
 * a list. A search then replaces that list with server matches. When no match is exact, a panel
 * offers to create the typed topic. Each row's button upvotes its topic for this video. Every
 * server call is asynchronous and finishes in a listener that checks result_code 0. The upvoted
 * items are kept in upedItems, so recycled list rows can be redrawn in the right state.
 */
package com.talrolio.moboplayer.android.nil.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.moboplayer.android.nil.MainInterface;
import com.talrolio.moboplayer.android.nil.R;
import com.talrolio.moboplayer.android.nil.data.topic.AddNewTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.SearchTopicResult;
import com.talrolio.moboplayer.android.nil.data.topic.SearchTopicResultItem;
import com.talrolio.moboplayer.android.nil.data.topic.UpShowOrTopicResult;
import com.talrolio.moboplayer.android.nil.utils.net.OnJsonSuccessReturnListener;
import com.talrolio.moboplayer.android.nil.utils.serverinterfaces.TopicInterface;

import java.util.ArrayList;

public class AddTopicFragment extends BaseFragment {


    public AddTopicFragment(int screenWidth, MainInterface mi) {
        super(screenWidth, mi);
    }

    public AddTopicFragment(int screenWidth, MainInterface mi, FragmentInfo info) {
        super(screenWidth, mi, info);
    }

    /**
     * Read from the "videoId" argument in onCreateView and sent with every topic request this
     * screen makes.
     */
    String videoId;
    Button searchButton;
    ListView searchResultListView;
    EditText inputEdit;
    //Add Topic Layout
    LinearLayout newTopicLayout;
    TextView newTopicTitleText;
    Button newTopicButton;
    //Search result
    ArrayList<SearchTopicResultItem> searchResultList;
    // Items already upvoted, so rows keep the right state when their views are reused.
    ArrayList<SearchTopicResultItem> upedItems = new ArrayList<SearchTopicResultItem>();
    /**
     * One adapter instance is reused for every load, and it reads the searchResultList field on
     * each call. Reassigning the field and calling setAdapter again therefore shows the new data.
     */
    SearchResultListAdapter searchResultListAdapter = new SearchResultListAdapter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //获取页面View
        View layout = inflater.inflate(R.layout.add_topic_fragment, container, false);
        //获取参数
        videoId = this.getArguments().getString("videoId");


        searchButton = (Button) layout.findViewById(R.id.add_topic_search);
        // screenWidth is already set by BaseFragment.onCreate, which runs before onCreateView. The
        // button is a square one ninth of that width, for example 1080 gives 120 by 120 pixels.
        searchButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 9, screenWidth / 9));
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchTopic();

            }
        });
        //search result list
        searchResultListView = (ListView) layout.findViewById(R.id.add_topic_topiclist);

        //input edit
        inputEdit = (EditText) layout.findViewById(R.id.add_topic_input);

        //newLayout
        newTopicLayout = (LinearLayout) layout.findViewById(R.id.add_topic_newlayout);
        newTopicTitleText = (TextView) layout.findViewById(R.id.add_topic_new_title);
        newTopicButton = (Button) layout.findViewById(R.id.add_topic_new_add);
        newTopicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                addNewTopic();
            }
        });
        //加载已有标签
        initMyList();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mi.setActionBarTitle(mi.getSupportActionBar(), "添加标签");
        mi.changeMenuStyle(0);
        // Records this screen's title and menu style 0. BaseFragment.onSearch passes it to the
        // next screen, which restores them when it closes.
        thisFragmentInfo = new FragmentInfo("添加标签", 0);
    }

    /**
     * Requests the topics already linked to videoId and shows them as the list. The create panel
     * is hidden because nothing was typed. On a null result or any nonzero result_code, it shows a
     * toast instead, with the server's error_msg or an empty suffix when the result is null.
     */
    private void initMyList() {
        OnJsonSuccessReturnListener myListListener = new OnJsonSuccessReturnListener() {

            @Override
            public void onSuccess(Object objDeserialized) {
                SearchTopicResult result = (SearchTopicResult) objDeserialized;
                if (result != null && result.result_code == 0) {
                    searchResultList = result.result;
                    newTopicLayout.setVisibility(View.GONE);
                    searchResultListView.setAdapter(searchResultListAdapter);
                } else {
                    showToast("数据加载失败：" + (result != null ? result.error_msg : ""));
                }
            }
        };
        TopicInterface.getMyTopicsBrief(this.videoId, myListListener, mi);
    }

    /**
     * Upvotes one listed topic for this video. Only when the server answers with result_code 0 is
     * the row switched to its used state. A failure leaves the row clickable and shows the server
     * message.
     */
    private void addTopicInSearchResult(final SearchTopicResultItem item) {
        OnJsonSuccessReturnListener upListener = new OnJsonSuccessReturnListener() {

            @Override
            public void onSuccess(Object objDeserialized) {
                UpShowOrTopicResult result = (UpShowOrTopicResult) objDeserialized;
                if (result != null && result.result_code == 0) {
                    changeSearchItemToUped(item);
                } else {
                    showToast("添加失败：" + (result != null ? result.error_msg : ""));
                }

            }
        };
        TopicInterface.upTopicOrShow(item.id, this.videoId, upListener, mi);
    }

    /**
     * The item goes into upedItems before the visible row is touched, so the gray state survives
     * scrolling even when the row is off screen now.
     */
    private void changeSearchItemToUped(SearchTopicResultItem item) {
        upedItems.add(item);
        int index = searchResultList.indexOf(item);
        // child views are indexed from the first visible row
        View child = searchResultListView.getChildAt(index - searchResultListView.getFirstVisiblePosition());
        // A row that is off screen has no child view; getView applies the gray state when that row
        // is shown again.
        if (child == null)
            return;
        TextView tv = (TextView) child.findViewById(R.id.add_topic_listview_ups);
        if (tv != null) {
            tv.setBackgroundResource(R.color.topiclist_upbutton_gray);
            tv.setText("已顶");
            tv.setEnabled(false);
        }
    }

    private void searchTopic() {
        // Empty or whitespace-only input sends no request.
        if (inputEdit.getText() == null || inputEdit.getText().toString() == null || inputEdit.getText().toString().trim().length() == 0)
            return;
        OnJsonSuccessReturnListener searchListener = new OnJsonSuccessReturnListener() {

            @Override
            public void onSuccess(Object objDeserialized) {
                SearchTopicResult result = (SearchTopicResult) objDeserialized;
                if (result != null && result.result_code == 0) {
                    searchResultList = result.result;
                    // is_match decides whether the typed text already exists as a topic. When it
                    // does not, the create panel is shown, titled with the raw input text.
                    if (result.is_match) {
                        searchResultListView.setAdapter(searchResultListAdapter);
                        newTopicLayout.setVisibility(View.GONE);
                    } else {
                        searchResultListView.setAdapter(searchResultListAdapter);
                        newTopicLayout.setVisibility(View.VISIBLE);
                        newTopicTitleText.setText(inputEdit.getText().toString());
                    }
                } else {
                    showToast("数据加载失败：" + (result != null ? result.error_msg : ""));
                }
            }
        };
        // The query is trimmed, so "  news " is sent as "news".
        TopicInterface.searchTopic(inputEdit.getText().toString().trim(), this.videoId, searchListener, mi);
    }

    /**
     * Creates a topic from the untrimmed input text. Success only shows a toast and hides the
     * panel; the list is not reloaded.
     */
    private void addNewTopic() {
        String topicStr = inputEdit.getText().toString();
        OnJsonSuccessReturnListener addNewTopicListener = new OnJsonSuccessReturnListener() {

            @Override
            public void onSuccess(Object objDeserialized) {
                AddNewTopicResult result = (AddNewTopicResult) objDeserialized;
                if (result.result_code == 0) {
                    showToast("添加成功");
                    newTopicLayout.setVisibility(View.GONE);
                } else {
                    showToast("添加失败：" + result.error_msg);
                }
            }
        };
        TopicInterface.addNewTopic(this.videoId, topicStr, addNewTopicListener, mi);
    }

    /**
     * Binds searchResultList to rows with a title and an upvote button, using the holder pattern
     * on recycled views.
     */
    class SearchResultListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchResultList == null ? 0 : searchResultList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list or a position past the end, rather than throwing.
            return searchResultList == null || searchResultList.size() == 0 || position >= searchResultList.size() ? null : searchResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // searchResultList has been assigned before the adapter is ever set, so it is read
            // here without a null check. Positions outside the list produce no view.
            if (position < searchResultList.size()) {
                SearchTopicResultItem item = searchResultList.get(position);
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mi.getLayoutInflater().inflate(R.layout.add_topic_listview, null);
                    holder = new ViewHolder();
                    holder.titleText = (TextView) convertView.findViewById(R.id.add_topic_listview_title);
                    holder.addButton = (Button) convertView.findViewById(R.id.add_topic_listview_ups);
                    // The button's original background and text are captured once, at inflation.
                    // This lets a recycled row that was grayed for another item be restored.
                    holder.upBackground = holder.addButton.getBackground();
                    holder.upText = holder.addButton.getText();
                    holder.addButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The button's tag is the item bound by the latest getView call, so a
                            // recycled row upvotes its current item.
                            addTopicInSearchResult((SearchTopicResultItem) v.getTag());
                        }
                    });

                    convertView.setTag(holder);

                }
                ((ViewHolder) convertView.getTag()).titleText.setText(item.topic);
                ((ViewHolder) convertView.getTag()).addButton.setTag(item);
                holder = (ViewHolder) convertView.getTag();
                // Both branches set the button state explicitly, because a recycled view still
                // carries the previous row's state.
                if (upedItems.contains(item)) {
                    holder.addButton.setBackgroundResource(R.color.topiclist_upbutton_gray);
                    holder.addButton.setText("已顶");
                    holder.addButton.setEnabled(false);
                } else {
                    holder.addButton.setBackgroundDrawable(holder.upBackground);
                    holder.addButton.setText(holder.upText);
                    holder.addButton.setEnabled(true);
                }
                view = convertView;
            }
            return view;
        }

        class ViewHolder {
            TextView titleText;
            Button addButton;
            Drawable upBackground;
            CharSequence upText;
        }

    }

}
