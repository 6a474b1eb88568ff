package evrivex.particle.network.onlineAudio;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one category entry: {category_id:int, category_name, description, isdelete}.
 */
public class CategoryDataModel {

    @SerializedName("category_id")
    @Expose
    private int category_id;
    @SerializedName("category_name")
    @Expose
    private String category_name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("isdelete")
    @Expose
    private String isdelete;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(String isdelete) {
        this.isdelete = isdelete;
    }
}
