/*
 * List of message modules, each an int module_id and a name; entries can come from JSON or be
 * built locally through the two-argument constructor.
 */
package cn.alvarel.alvarel2cv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 功能:消息模块
 */
public class ModuleModel {

    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * Serializable while the outer ModuleModel is not, so single entries can go into a Bundle or
     * Intent but the wrapper cannot.
     */
    public static class ListEntity implements Serializable {

        @Expose
        private int module_id;
        @Expose
        private String name;

        public ListEntity() {
        }

        public ListEntity(int module_id, String name) {
            this.module_id = module_id;
            this.name = name;
        }

        public int getModule_id() {
            return module_id;
        }

        public void setModule_id(int module_id) {
            this.module_id = module_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
