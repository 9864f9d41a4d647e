/*
 * Carries the activity categories from a school-info reply. The model and its entries implement
 * Serializable, so a parsed instance can be passed whole through an Intent or Bundle extra.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:学校信息
 */
public class SchoolInfoModel implements Serializable {

    @Expose
    private List<ActivityCategoryEntity> activity_category;

    public List<ActivityCategoryEntity> getActivity_category() {
        return activity_category;
    }

    public void setActivity_category(List<ActivityCategoryEntity> activity_category) {
        this.activity_category = activity_category;
    }

    public static class ActivityCategoryEntity implements Serializable {

        @Expose
        private int id;
        @Expose
        private int type;
        @Expose
        private String name;
        /**
         * selected is not exposed, so parsing leaves it false; it holds client-side selection
         * only.
         */
        private boolean selected;

        public ActivityCategoryEntity() {
        }

        /**
         * Lets the client build a category that did not come from the server, with its selection
         * state preset.
         */
        public ActivityCategoryEntity(int id, int type, String name, boolean selected) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
