/*
 * Holds one stored resource row and can pass it between Android components as a Parcelable,
 * including its nested sub-resources. Most fields have a getter and a setter. id has only a
 * setter, while status and referer have only getters, so inside this class those two get values
 * only from a parcel. getContents turns the raw content string into a typed object through
 * ResourceUtils on every call.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One subscribed or shared resource of a user. cataid names the kind (course, folder, notebook,
 * app, cloud file...), key identifies it within that kind and content holds its JSON. cfid is the
 * folder it sits in; subResource holds the folders inside a folder.
 */
public class Resource implements Parcelable {

    private String id;
    private String owner;
    private String unitId;
    private String cataid;
    private String cataName;
    private String key;
    /**
     * Folder id as a number, 0 when ResourceDeleter.addToFolder places the resource at the top
     * level.
     */
    private long cfid;
    /**
     * Raw JSON text, parsed on demand by getContents rather than kept as an object.
     */
    private String content;
    private int order;
    private int topsign;
    private int _flag;
    private int status;
    private String referer;
    /**
     * Can be null: a null list is written as such by writeTypedList and comes back as null from
     * createTypedArrayList.
     */
    private ArrayList<Resource> subResource;

    public Resource() {
    }

    /**
     * The read order must mirror writeToParcel field for field: seven strings and ints
     * interleaved, then the typed list.
     */
    protected Resource(Parcel in) {
        id = in.readString();
        owner = in.readString();
        unitId = in.readString();
        cataid = in.readString();
        cataName = in.readString();
        key = in.readString();
        cfid = in.readLong();
        content = in.readString();
        order = in.readInt();
        topsign = in.readInt();
        _flag = in.readInt();
        status = in.readInt();
        referer = in.readString();
        // Rebuilds each nested Resource with this same constructor, so folders of any depth
        // round-trip.
        subResource = in.createTypedArrayList(Resource.CREATOR);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int get_flag() {
        return _flag;
    }

    public void set_flag(int _flag) {
        this._flag = _flag;
    }

    public int getStatus() {
        return status;
    }

    public String getReferer() {
        return referer;
    }

    public ArrayList<Resource> getSubResource() {
        return subResource;
    }

    /** The object the content describes (see ResourceUtils.parseContents). */
    public Object getContents() {
        // Parses content again on each call, so a caller that needs the object more than once
        // should keep the result.
        return ResourceUtils.parseContents(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeString(cataid);
        dest.writeString(cataName);
        dest.writeString(key);
        dest.writeLong(cfid);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeInt(topsign);
        dest.writeInt(_flag);
        dest.writeInt(status);
        dest.writeString(referer);
        // Written last, matching the last read in the parcel constructor.
        dest.writeTypedList(subResource);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
