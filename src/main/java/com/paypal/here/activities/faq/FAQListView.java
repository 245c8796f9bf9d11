/*
 * Shows one FAQ topic as an expandable list in which each question is a group whose only child is
 * its answer. When the presenter calls popuplateQuestions, the view reads the titles and question
 * objects from the model, builds a question-to-answer map, attaches one click listener and sets
 * the adapter. Every tap on a question or an answer goes to the view listener as QUESTION_PRESSED
 * with the question's position.
 */
package com.paypal.here.activities.faq;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.paypal.android.base.Logging;
import com.paypal.android.base.commons.patterns.mvc.view.BindingView;
import com.paypal.here.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View for a FAQ topic screen, showing the questions with their answers in an expandable list
 */
public class FAQListView extends BindingView<FAQListModel> implements FAQList.View {
    private Activity _context;
    private ExpandableListView _listView;

    /**
     * Question texts in model order; the adapter maps group positions onto this list.
     */
    List<String> _questionList;
    /**
     * Keyed by question text in insertion order; each value is a one-element list holding that
     * question's answer.
     */
    Map<String, List<String>> _answers;

    public FAQListView(Activity activity) {
        super(R.layout.faq_list);
        _context = activity;
    }

    @Override
    protected void initLayout() {
    }

    @Override
    public void popuplateQuestions() {
        // Needs questionTitles already set by the controller; Arrays.asList wraps the array, so
        // the list has a fixed size.
        _questionList = Arrays.asList(_model.questionTitles.value());
        createCollection();

        // get the listview and assign children to it
        _listView = findViewById(R.id.list_container, ExpandableListView.class);
        // A click is forwarded as QUESTION_PRESSED with the question position.
        DetailItemClickListener clickListener = new DetailItemClickListener();
        _listView.setOnItemClickListener(clickListener);
        _listView.setOnGroupClickListener(clickListener);
        _listView.setOnChildClickListener(clickListener);
        ExpandableListAdapter expListAdapter = new ExpandableListAdapter(_context,
                _questionList, _answers);
        _listView.setAdapter(expListAdapter);
    }

    // using the view model get the questions and answers arrays as lists and use them to fill in the maps
    private void createCollection() {
        // preparing list_container data
        try {
            JSONArray questionsArray = _model.questionArray.value();
            _answers = new LinkedHashMap<String, List<String>>();

            int index = 0;
            // If two questions have the same text, the later put replaces the earlier entry, so
            // both groups show the later answer.
            for (String question : _questionList) {
                JSONObject answer = questionsArray.getJSONObject(index);
                JSONObject element = new JSONObject(answer.toString());

                String singleAnswer = element.getString("answer");
                String[] answers = { singleAnswer };
                List<String> answerList = Arrays.asList(answers);
                _answers.put(question, answerList);
                index++;
            }
        } catch (Exception e) {
            // A missing "answer" stops the loop and is only logged; questions from that point on
            // get no map entry.
            Logging.e("APPH", e.getMessage());
        }
    }

    /**
     * This class is for the expandable list of questions and answers on the FAQ topic screen.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Used only to obtain the layout inflater service when rows are created.
         */
        private Context _context;
        private List<String> _parentList; // questions
        private Map<String, List<String>> _children; // answers

        public ExpandableListAdapter(Activity context, List<String> parentList, Map<String, List<String>> children) {
            _context = context;
            _parentList = parentList;
            _children = children;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Looks up the group's question text in the map, then the answer at the child index;
            // with one answer per question, only child 0 exists.
            return _children.get(_parentList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            final String child = (String) getChild(groupPosition, childPosition);

            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row keeps its inflated layout, and only the answer text is replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.faq_answer_item, null);
            }

            TextView item = (TextView) convertView.findViewById(R.id.answer);
            item.setText(child);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each list built by createCollection holds one answer, so this is 1 for those
            // questions.
            return _children.get(_parentList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _parentList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return _parentList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, matching getChildId within each group.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String group = (String) getGroup(groupPosition);

            // As in getChildView, a row is inflated only when no recycled view is offered.
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.faq_question_item, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.question);
            item.setText(group);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * One listener serves all three list callbacks, so a tap anywhere reports the same event.
     */
    class DetailItemClickListener implements AdapterView.OnItemClickListener,
            ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            notifyViewListener(FAQListView.this, ViewActions.QUESTION_PRESSED, position);
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            notifyViewListener(FAQListView.this, ViewActions.QUESTION_PRESSED, groupPosition);
            // Returning false leaves the click unhandled, so the list still expands or collapses
            // the group.
            return false;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                long id) {
            // Reports the group position rather than the child position, so tapping an answer
            // names its question.
            notifyViewListener(FAQListView.this, ViewActions.QUESTION_PRESSED, groupPosition);
            return false;
        }
    }
}
