/*
 * Builds RecyclerView lists from generic items: SimpleItem objects sit in a SimpleSourceData, and
 * a SimpleAdapter picks a holder class for each item's view type and passes every new or bound
 * holder to an optional ViewBinder. When changeSource runs, the adapter registers its content,
 * data-set and adapter observers with the source, and the source keeps one observer of each kind.
 * Calling update on a SimpleSourceData fires onChanged, and the adapter answers with
 * notifyDataSetChanged. RecyclerViewCursorAdapter does the same job for a Cursor that has an _id
 * column and moves its observers whenever the cursor is swapped. CursorFilter sends filter queries
 * through that adapter and swaps in the cursor the query returns.
 */
package com.obvilor.app.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

/*
    实现类
    1.SimpleItem IItems
    2.SimpleSourceData ISourceData
    3.SimpleViewHolder IViewHolder
    4.SimpleAdapter IAdapter
 */

/**
 * 代理类用于提供数据源
 */

public class SourceProxy {
    /**
     * 适配器接口
     */
    public interface IAdapter<A> {
        //设置编辑模式
        void setEdit(boolean b);
        //设置多选模式
        void setMuitSelect(boolean b);
        //获取是否为编辑模式
        boolean isEdit();
        //获取是否为多选模式
        boolean isMuitSelect();
        //通知数据源变更
        void notifyDataSetChanged();
        /**
         * These notify methods have the same signatures as RecyclerView.Adapter's own public
         * methods, so SimpleAdapter fulfils them through inheritance without declaring them.
         */
        void notifyItemChanged(int position);

        void notifyItemRemoved(int position);

        void notifyItemMoved(int fromPosition, int toPosition);

        void notifyItemInserted(int startPosition);

        void notifyItemRangeRemoved(int positionStart, int itemCount);

        //设置数据源
        void changeSource(ISourceData data);
        //设置ViewHolder绑定器
        void setViewBinder(ViewBinder viewBinder);
        /**
         * ViewHolder绑定器
         * @param <T>
         * @param <V>
         */
        public  interface ViewBinder<T, V extends IViewHolder<IItems>>{
            //创建ViewHolder后接口
            void onCreateViewHolder(V viewHolder);
            //绑定数据后接口
            void onBindViewHolder(V viewHolder, T data, int p);
        }
        //观察类
        public interface AdapterObservers{
        }
        //获取内容
        Context getContext();
        //获取数据源
        ISourceData getSourceData();
        //获取适配器
        A getAdapter();
    }

    /**
     * 数据项，如：title + String[] + Bundle + Serializable
     */
    public interface IItems extends Parcelable {
        /**
         * getData and getInfo below are generic in their return type, so the caller's target type
         * decides T; if the stored object does not match, the ClassCastException appears where the
         * result is assigned.
         */
        String getTitle();

        <T extends Serializable> T getData();

        <T extends Parcelable> T getInfo();

        Bundle getExtras();

        String getField();

        /**
         * SimpleAdapter returns this value from getItemViewType, and a positive value is then
         * inflated as a layout resource id.
         */
        int getViewType();

        int getStatus();

        void setStatus(int status);

        void setTitle(String title);
    }

    /**
     * 数据源接口，用于适配数据
     * @param <T>
     */
    public interface ISourceData<T> {
        //获取一项数据
        T getItem(int position);
        //获取数据项数量
        int getCount();
        //是否数据已经加载了
        boolean isDataValid();
        //获取所有数据项
        T[] getItems();
        //获取数据项ID
        long getItemId(int position);
        //关闭数据源
        void close();
        //再次查询数据源加载数据
        void reQuery();
        //保存数据
        boolean save();
        //获取数据源的上下文
        Context getContext();
        //注册内容改变监听器
        void registerContentObserver(ContentObserver observer);
        //注销内容改变监听器
        void unregisterContentObserver(ContentObserver observer);
        //注册数据设置改变监听器
        void registerDataSetObserver(DataSetObserver observer);
        //注销设置改变监听器
        void unregisterDataSetObserver(DataSetObserver observer);
        //注册适配器的监听
        void registerAdapterObserver(IAdapter.AdapterObservers observer);
        //注销适配器的监听
        void unregisterAdapterObserver(IAdapter.AdapterObservers observer);
    }

    /**
     * 可编辑的数据源接口
     */
    public interface IEditSourceData<T> {
        /**
         * SimpleSourceData has its own addItem(T) and remoteItem(T) but does not implement this
         * interface.
         */
        void addItem(T item, int p);
        T[] getItems();
        void remoteItem(T item);
    }

    /**
     * 数据适配器，处理数据的绘制工作,从ISourceData中获取数据项，由绑定器绑定数据
     */
    public static class SimpleAdapter<VH extends SimpleViewHolder> extends RecyclerView.Adapter<VH>
            implements IAdapter<RecyclerView.Adapter<VH>> {
        //构造器
        public static class Builder {
            /**
             * Builder fields are copied into the adapter only by create.
             */
            protected Context context;
            protected ISourceData sourceData;
            protected IAdapter.ViewBinder viewBinder;
            /**
             * Maps a view type, which is also the layout resource id, to the holder class that
             * onCreateViewHolder builds by reflection.
             */
            protected Hashtable<Integer, Class> hashtable;

            public Builder(Context context) {
                this.context = context;
                this.hashtable = new Hashtable<>();
            }

            /**
             * Registering the same view type again replaces the earlier class.
             */
            public <VH extends SimpleViewHolder> Builder addTypeClassItem(int viewType, Class<VH> itemClass) {
                this.hashtable.put(viewType, itemClass);
                return this;
            }

            /**
             * Merges the given entries into the existing table, overwriting keys that are already
             * present; earlier registrations are kept.
             */
            public <VH extends SimpleViewHolder> Builder setTypeClass(Hashtable<Integer, Class<VH>> hashtable) {
                for (Map.Entry<Integer, Class<VH>> entry : hashtable.entrySet()) {
                    this.hashtable.put(entry.getKey(), entry.getValue());
                }
                return this;
            }

            public Builder setViewBinder(IAdapter.ViewBinder viewBinder) {
                this.viewBinder = viewBinder;
                return this;
            }

            /**
             * setSource must have been called with a non-null source before create, because the
             * adapter constructor registers observers on it.
             */
            public SimpleAdapter create() {
                SimpleAdapter adapter = null;
                if (this.sourceData != null) {
                    adapter = new SimpleAdapter(this.context, this.sourceData);
                }
                adapter.setViewBinder(this.viewBinder);
                // The double cast through the raw Hashtable only changes the generic type; the
                // adapter keeps the builder's own table object, so types added through this
                // builder after create also reach the adapter.
                adapter.classHashtable = (Hashtable<Integer, Class<SimpleViewHolder>>) (Hashtable) this.hashtable;
                return adapter;
            }

            public Builder setSource(ISourceData sourceData) {
                this.sourceData = sourceData;
                return this;
            }
        }

        /**
         * Assigned only through changeSource, which also wires this adapter's observers into the
         * source.
         */
        protected ISourceData<IItems> sourceData;
        protected Context mContext;
        private Hashtable<Integer, Class<SimpleViewHolder>> classHashtable = new Hashtable<>();
        private IAdapter.ViewBinder viewBinder;
        LayoutInflater inflater;
        /**
         * Both mode flags start false; each setter redraws the whole list after changing its flag.
         */
        protected boolean isEdit, isMuitSelect;//是否为编辑模式
        //观察者来改变数据集
        private ContentObserver contentObserver = new ContentObserver(new Handler()) {
            // The Handler in the field initializer binds to the Looper of the thread that builds
            // the adapter, so the adapter has to be created on a Looper thread such as the main
            // thread; every change redraws the whole list.
            @Override
            public void onChange(boolean selfChange) {
                SimpleAdapter.this.notifyDataSetChanged();
                super.onChange(selfChange);
            }
        };
        //数据源监听适配器,当适配器改变时回调
        protected IAdapter.AdapterObservers adapterObservers = new IAdapter.AdapterObservers() {
        };

        //数据集监听回调，调用适配器的通知更新
        protected DataSetObserver dataSetObserver = new DataSetObserver() {
            // Both a change and an invalidation redraw every row; SimpleSourceData.update reaches
            // the adapter through onChanged here.
            @Override
            public void onChanged() {
                SimpleAdapter.this.notifyDataSetChanged();
                super.onChanged();
            }

            @Override
            public void onInvalidated() {
                SimpleAdapter.this.notifyDataSetChanged();
                super.onInvalidated();
            }
        };

        @Override
        public boolean isEdit() {
            return isEdit;
        }

        /**
         * The holders' own multi-select flag is not set here; the full redraw re-runs
         * onBindViewHolder, so a ViewBinder can read the new mode there.
         */
        @Override
        public void setEdit(boolean edit) {
            isEdit = edit;
            this.notifyDataSetChanged();
        }

        @Override
        public boolean isMuitSelect() {
            return isMuitSelect;
        }

        @Override
        public void setMuitSelect(boolean muitSelect) {
            isMuitSelect = muitSelect;
            this.notifyDataSetChanged();
        }

        /**
         * The inflater is set up before changeSource because changeSource calls
         * notifyDataSetChanged at once; sourceData must not be null.
         */
        public SimpleAdapter(Context context, ISourceData<IItems> sourceData) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
            changeSource(sourceData);
        }

        @Override
        public int getItemViewType(int position) {
            // The item's own view type drives holder creation; an item made with
            // SimpleItem.setup(title, layoutId) reports layoutId here.
            if (sourceData != null)
                //获取数据源中的当前类型
                return sourceData.getItem(position).getViewType();
            // With no source, this falls back to RecyclerView's default type 0, which
            // onCreateViewHolder turns into an empty View.
            return super.getItemViewType(position);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleViewHolder viewHolder = null;
            try {
                // A positive view type is used directly as the layout resource id to inflate and
                // as the key into classHashtable. The registered class is built by reflection, so
                // it needs a public constructor that takes a single View. A type with no registered
                // class gets a plain holder around the inflated layout.
                if (viewType > 0) {
                    View view = inflater.inflate(viewType, parent, false);
                    Class<SimpleViewHolder> _class = classHashtable.get(viewType);
                    if (_class != null) {
                        viewHolder = _class.getConstructor(View.class).newInstance(view);
                    } else {
                        viewHolder = new SimpleViewHolder(view);
                    }
                } else {
                    // View types of 0 or less get an empty View, so such items show nothing unless
                    // the ViewBinder adds content.
                    viewHolder = new SimpleViewHolder(new View(getContext()));
                }
            } catch (Exception e) {
                // Any failure, such as a type that is not a layout id or a class without a public
                // (View) constructor, becomes a plain holder around an empty View instead of an
                // exception.
                viewHolder = new SimpleViewHolder(new View(getContext()));
            }
            // The binder sees each holder once, right after creation, which suits one-time work
            // such as finding child views and setting listeners.
            if (viewBinder != null)
                viewBinder.onCreateViewHolder(viewHolder);
            // The cast is unchecked, so each registered class has to be compatible with the
            // adapter's VH type.
            return (VH) viewHolder;
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The item is stored in the holder first, so the binder receives that same item from
            // holder.getData() together with the adapter position.
            holder.setData(sourceData.getItem(position));
            if (viewBinder != null) {
                viewBinder.onBindViewHolder(holder, holder.getData(), position);
            }
        }

        @Override
        public int getItemCount() {
            // Delegates to the source, so the count matches whatever the source's list holds at
            // layout time.
            return sourceData.getCount();
        }

        @Override
        public void changeSource(ISourceData source) {
            // Detaches from the old source before closing it, so nothing wired to this adapter
            // stays registered on it; for a BaseSourceData, close also empties its list.
            if (this.sourceData != null) {
                this.sourceData.unregisterAdapterObserver(this.adapterObservers);
                this.sourceData.unregisterDataSetObserver(this.dataSetObserver);
                this.sourceData.unregisterContentObserver(this.contentObserver);
                sourceData.close();
            }
            // Passing the current source again unregisters it, closes it (a BaseSourceData empties
            // its items) and registers it anew, so it comes back empty.
            this.sourceData = source;
            source.registerAdapterObserver(adapterObservers);
            sourceData.registerContentObserver(contentObserver);
            sourceData.registerDataSetObserver(dataSetObserver);
            //执行更新数据操作
            this.notifyDataSetChanged();
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public ISourceData<IItems> getSourceData() {
            return sourceData;
        }

        @Override
        public void setViewBinder(IAdapter.ViewBinder viewBinder) {
            this.viewBinder = viewBinder;
        }

        @Override
        public RecyclerView.Adapter<VH> getAdapter() {
            return SimpleAdapter.this;
        }
    }

    /**
     * Implements the raw ISourceData, so its T-typed methods match the interface through erasure;
     * each register method replaces a single stored observer, and each unregister method clears it
     * whatever argument is passed.
     */
    public static abstract class BaseSourceData<T> implements ISourceData {
        protected IAdapter.AdapterObservers adapterObservers;//适配器监听器
        protected DataSetObserver dataSetObserver;//数据集监听器
        protected ContentObserver contentObserver;//内容监听器
        /**
         * Backing list for getItem, getCount and close; SimpleSourceData.Builder.create replaces
         * it with the builder's list.
         */
        protected ArrayList<T> items = new ArrayList<>();
        private boolean isDataValid = false;//判断数据源当前加载状态；
        protected Context mContext;

        public BaseSourceData(Context context) {
            mContext = context;
        }

        @Override
        public boolean isDataValid() {
            return isDataValid;
        }

        @Override
        public T getItem(int position) {
            // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException from
            // ArrayList.
            return items.get(position);
        }

        @Override
        public void registerContentObserver(ContentObserver observer) {
            contentObserver = observer;
        }

        /**
         * Empties the list without calling any observer, so the adapter redraws only when told
         * separately.
         */
        public void clear() {
            this.items.clear();
        }

        @Override
        public void unregisterContentObserver(ContentObserver observer) {
            contentObserver = null;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObserver = observer;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObserver = null;
        }

        @Override
        public void registerAdapterObserver(IAdapter.AdapterObservers adapterObservers) {
            this.adapterObservers = adapterObservers;
        }

        @Override
        public void unregisterAdapterObserver(IAdapter.AdapterObservers adapterObservers) {
            this.adapterObservers = null;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void close() {
            items.clear();
        }

        @Override
        public T[] getItems() {
            // The zero-length Object[] makes toArray allocate a new array sized to the list, whose
            // runtime type is Object[] whatever T is.
            T[] itemss = (T[]) new Object[0];
            return items.toArray(itemss);
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        /**
         * The position serves as the id, so ids move when items are inserted or removed before
         * them.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Does nothing here; subclasses may override it to reload their items.
         */
        @Override
        public void reQuery() {

        }

        /**
         * Reports false here; subclasses may override it to store their items.
         */
        @Override
        public boolean save() {
            return false;
        }
    }

    /**
     * 数据源，加载数据，然后观察器updata通知Adapter绘制数据项
     *
     * @param <T>
     */
    public static class SimpleSourceData<T> extends BaseSourceData {
        //构造器
        public static class Builder<T> {
            /**
             * The builder keeps its own list until create hands it over.
             */
            private Context context;
            private ArrayList<T> items;

            public Builder(Context context) {
                this.context = context;
                items = new ArrayList<>();
            }

            /**
             * Appends every element of the array in order instead of replacing what was added
             * before; a null array throws from Arrays.asList.
             */
            public Builder setItem(T[] item) {
                items.addAll(Arrays.asList(item));
                return this;
            }

            public Builder addItem(T item) {
                items.add(item);
                return this;
            }

            /**
             * Removes only the first element equal to item by equals, if there is one.
             */
            public Builder removeItem(T item) {
                items.remove(item);
                return this;
            }

            /**
             * The builder's list object becomes the source's list, so later calls on this builder
             * change the created source's items; D is an unchecked cast chosen by the caller.
             */
            public <D extends ISourceData> D create() {
                SimpleSourceData sourceData = new SimpleSourceData(context);
                sourceData.items = items;
                return (D) sourceData;
            }
        }

        public SimpleSourceData(Context context) {
            super(context);
        }


        /**
         * None of these editing methods notify the adapter; call update afterwards so the list
         * redraws.
         */
        public void addItem(T item) {
            this.items.add(item);
        }

        /**
         * Removes the first element equal to item by equals.
         */
        public void remoteItem(T item) {
            this.items.remove(item);
        }

        public void addItems(T[] items) {
            this.items.addAll(Arrays.asList(items));
        }

        @Override
        public void clear() {
            this.items.clear();
        }

        /**
         * removeAll drops every element equal to any entry of the array, duplicates included; for
         * example, removing {a} from [a, b, a] leaves [b].
         */
        public void removeItems(T[] items) {
            this.items.removeAll(Arrays.asList(items));
        }

        public void update() {
            // Without a registered data-set observer, for example before an adapter attaches, the
            // update is dropped.
            if (dataSetObserver != null) dataSetObserver.onChanged();
        }
    }

    public static class SimpleItem implements IItems {
        protected String title, field;
        /**
         * Builder.create never replaces this Bundle, so every built item starts with its own empty
         * extras.
         */
        protected Bundle extras = new Bundle();
        //附加的信息
        protected Parcelable info;
        //附加的数据
        protected Serializable data;
        //状态
        protected int status, viewType;

        @Override
        public String toString() {
            return "SimpleItem{" +
                    "title='" + title + '\'' +
                    ", field='" + field + '\'' +
                    ", extras=" + extras +
                    ", info=" + info +
                    ", data=" + data +
                    ", status=" + status +
                    ", viewType=" + viewType +
                    '}';
        }

        public SimpleItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: title, field, extras,
         * status, viewType, data, then an info flag, with a class name and the Parcelable when the
         * flag is 1.
         */
        protected SimpleItem(Parcel p) {
            this.title = p.readString();
            this.field = p.readString();
            this.extras = p.readBundle();
            this.status = p.readInt();
            this.viewType = p.readInt();//类型
            this.data = p.readSerializable();
            //如果为1则readParcelable的类名，0则为空
            if (p.readInt() == 1) {
                String infoName = p.readString();
                try {
                    // The named class is loaded only to supply a class loader to readParcelable;
                    // if it cannot be found, the stack trace is printed and info stays null.
                    Class<Parcelable> _class = (Class<Parcelable>) Class.forName(infoName);
                    this.info = p.readParcelable(_class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Every setup overload goes through Builder, so field is "" and status is 0 unless the
         * overload sets them.
         */
        public static SimpleItem setup(String title, int viewType) {
            return new Builder(viewType).setTitle(title).create();
        }

        /**
         * A String[] is accepted because Java arrays of Serializable elements are Serializable.
         */
        public static SimpleItem setup(String title, int viewType, String[] data) {
            return new Builder(viewType).setTitle(title).setData(data).create();
        }

        public static SimpleItem setup(String title, int viewType, String data, int status) {
            return new Builder(viewType).setTitle(title).setData(data).setStatus(status).create();
        }

        public static SimpleItem setup(String title, int viewType, String[] data, int status) {
            return new Builder(viewType).setTitle(title).setData(data).setStatus(status).create();
        }

        public static SimpleItem setup(String title, int viewType, Serializable data) {
            return new Builder(viewType).setTitle(title).setData(data).create();
        }

        public static SimpleItem setup(String title, int viewType, Parcelable info, int status) {
            return new Builder(viewType).setTitle(title).setInfo(info).setStatus(status).create();
        }

        /**
         * Overloads without a title use "" rather than null.
         */
        public static SimpleItem setup(int viewType, Serializable data) {
            return new Builder(viewType).setTitle("").setData(data).create();
        }

        public static SimpleItem setup(int viewType, Parcelable info) {
            return new Builder(viewType).setTitle("").setInfo(info).create();
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getStatus() {
            return status;
        }

        /**
         * Changing status or title does not redraw anything; the source's update or an adapter
         * notify call is needed for the list to show it.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setData(Serializable data) {
            this.data = data;
        }

        @Override
        public String getField() {
            return field;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        /**
         * Unchecked cast to the caller's chosen type; no conversion takes place.
         */
        @Override
        public <T extends Serializable> T getData() {
            return (T) data;
        }

        @Override
        public <T extends Parcelable> T getInfo() {
            return (T) info;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(field);
            dest.writeBundle(extras);
            //status
            dest.writeInt(status);
            //类型
            dest.writeInt(viewType);
            // writeSerializable needs every object reachable from data to be Serializable,
            // otherwise serialization fails.
            dest.writeSerializable(data);
            //如果info不为空
            if (info != null) {
                //返回类型的名称
                String infoName = info.getClass().getName();
                // Flag 1 means a class name follows and then info as writeParcelable writes it,
                // which readParcelable reads back. Flag 0 means info is null.
                dest.writeInt(1);
                dest.writeString(infoName);
                dest.writeParcelable(info, flags);
            } else {
                dest.writeInt(0);
            }

        }

        /**
         * Parcelable requires this static CREATOR; it rebuilds items through the protected Parcel
         * constructor.
         */
        public static final Creator<SimpleItem> CREATOR = new Creator<SimpleItem>() {
            @Override
            public SimpleItem createFromParcel(Parcel source) {
                return new SimpleItem(source);
            }

            @Override
            public SimpleItem[] newArray(int size) {
                return new SimpleItem[size];
            }
        };

        public static class Builder {
            /**
             * Title and field default to "" and status to 0, so a bare Builder(viewType).create()
             * gives an item with empty strings.
             */
            protected String title = "", field = "";
            protected Parcelable info;
            protected Serializable data;
            protected int status, viewType;

            public Builder(int viewType) {
                this.viewType = viewType;
            }

            public Builder setStatus(int status) {
                this.status = status;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setInfo(Parcelable info) {
                this.info = info;
                return this;
            }

            public Builder setData(Serializable data) {
                this.data = data;
                return this;
            }

            public Builder setField(String field) {
                this.field = field;
                return this;
            }

            /**
             * Copies each builder field into a new item; extras is not a builder field, so it
             * keeps the item's own empty Bundle.
             */
            public SimpleItem create() {
                SimpleItem item = new SimpleItem();
                item.title = title;
                item.field = field;
                item.viewType = this.viewType;
                item.data = data;
                item.status = status;
                item.info = info;
                return item;
            }
        }
    }

    /**
     * 对布局进行处理,显示为checkbox 和 for select status
     *
     * @param <V>
     */
    public interface IViewHolder<V extends IItems> extends Checkable {
        /**
         * Extends android.widget.Checkable, so holders expose a checked state for selection modes.
         */
        View getView();
        //设置点击监听器
        void setOnClickListener(View.OnClickListener listener);
        //获取适配器位置
        int getAdapterPosition();
        //设置是否为多选模式
        void setMuitSelect(boolean b);
        //获取一个单个数据项
        V getData();
        //绑定一个单个数据项
        void setData(V data);
    }

    /**
     * 视图持有者的基类,实现Checkable接口
     *
     * @param <V>
     */
    public static class SimpleViewHolder<V extends IItems> extends RecyclerView.ViewHolder implements IViewHolder<V> {
        protected V data;
        /**
         * isChecked starts false and changes only through setChecked.
         */
        protected boolean isChecked = false, isMuitSelect;

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View getView() {
            return itemView;
        }

        @Override
        public void setOnClickListener(View.OnClickListener listener) {
            this.itemView.setOnClickListener(listener);
        }

        /**
         * The caller picks the return type, so a wrong view type fails with ClassCastException at
         * the assignment.
         */
        protected <T extends View> T findViewById(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void setMuitSelect(boolean muitSelect) {
            isMuitSelect = muitSelect;
        }

        /**
         * Does nothing here; the checked state changes only through setChecked.
         */
        @Override
        public void toggle() {

        }

        @Override
        public V getData() {
            return data;
        }

        @Override
        public void setData(V data) {
            this.data = data;
        }

        @Override
        public void setChecked(boolean checked) {
            // Only the flag is stored; no view is updated, so a ViewBinder or subclass has to
            // reflect it.
            isChecked = checked;
        }

        @Override
        public boolean isChecked() {
            return isChecked;
        }
    }

    /**
     * A cursor adapter for a RecyclerView.
     */
    public static abstract class RecyclerViewCursorAdapter<VH extends SimpleViewHolder>
            extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {
        protected boolean mDataValid;
        protected Cursor mCursor;
        protected Context mContext;
        protected int mRowIDColumn;
        protected CursorFilter mCursorFilter;
        protected FilterQueryProvider mFilterQueryProvider;
        protected RecyclerViewCursorAdapter.ChangeObserver mChangeObserver;
        protected DataSetObserver mDataSetObserver;
        private LayoutInflater inflater;
        private Hashtable<Integer, Class<SimpleViewHolder>> classHashtable;
        private IAdapter.ViewBinder viewBinder;
        private boolean mAutoRequery;
        private boolean mIsSelectable;
        /**
         * Only this bit of flags is examined: flags 2 or 3 set up the observers, while 0 or 1
         * leave them null.
         */
        public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

        public RecyclerViewCursorAdapter(Context context, Cursor c, int flags) {
            this.classHashtable = new Hashtable<>();
            init(context, c, flags);
        }

        /**
         * setHasStableIds must run before the adapter gets any observer, because RecyclerView
         * rejects the change afterwards; the ids come from the _id column.
         */
        void init(Context context, Cursor c, int flags) {
            this.setHasStableIds(true);
            final boolean cursorPresent = c != null;
            mCursor = c;
            mDataValid = cursorPresent;
            mContext = context;
            inflater = LayoutInflater.from(context);
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id
            // column; -1 marks that there is no cursor.
            mRowIDColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
            if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) == FLAG_REGISTER_CONTENT_OBSERVER) {
                mChangeObserver = new ChangeObserver();
                mDataSetObserver = new MyDataSetObserver();
                mAutoRequery = true;
            } else {
                mChangeObserver = null;
                mDataSetObserver = null;
            }

            // Observers are attached only when both a cursor and the flag bit are present.
            if (cursorPresent) {
                if (mChangeObserver != null) c.registerContentObserver(mChangeObserver);
                if (mDataSetObserver != null) c.registerDataSetObserver(mDataSetObserver);
            }
        }

        /**
         * Returns a new view holder for the given view type. A positive view type is
         * inflated as a layout resource; otherwise, or with no registered class, the holder is a
         * plain one.
         *
         * @param parent The {@link ViewGroup} to attach the new view to
         * @return A new view holder for the item specified.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            SimpleViewHolder viewHolder = null;
            if (viewType > 0) {
                try {
                    // Inflating with a null root means the layout's own root layout params are not
                    // resolved against the parent.
                    v = inflater.inflate(viewType, null);
                    Class<SimpleViewHolder> _class = classHashtable.get(viewType);
                    if (_class != null) {
                        viewHolder = _class.getConstructor(View.class).newInstance(v);
                    }
                } catch (Exception e) {
                    // If inflation failed, v is still null and an empty View stands in; if the
                    // holder's constructor failed, the inflated view is kept.
                    if (v == null) {
                        v = new View(mContext);
                    }
                    viewHolder = new SimpleViewHolder(v);
                }
            }
            // Covers view types of 0 or less and types with no registered class, wrapping the
            // inflated view or an empty one.
            if (viewHolder == null) {
                viewHolder = new SimpleViewHolder(v != null ? v : new View(mContext));
            }
            if (viewBinder != null)
                viewBinder.onCreateViewHolder(viewHolder);
            return (VH) viewHolder;
        }

        //添加具体实现
        public abstract void onBindViewHolder(VH holder, Cursor cursor);

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Binding needs a valid cursor; getItemCount returns 0 while it is invalid, so normal
            // layout does not reach this throw.
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            // The cursor is moved to the row first, so the abstract overload reads columns from
            // that row directly.
            if (mCursor.moveToPosition(position)) {
                onBindViewHolder(holder, mCursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        }

        /**
         * Returns the cursor.
         *
         * @return the cursor.
         */
        @Override
        public Cursor getCursor() {
            return mCursor;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no cursor or when its data-set observer reported an
            // invalidation.
            if (mDataValid && mCursor != null) {
                return mCursor.getCount();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            // Moving the cursor here also leaves it on the requested row; positions that cannot be
            // reached give id 0.
            if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
                return mCursor.getLong(mRowIDColumn);
            } else {
                return 0;
            }
        }

        /**
         * Get the {@link android.widget.Filter} instance responsible for this
         * RecycleViewCursorAdapter.
         *
         * @return A new {@link CursorFilter}
         */
        @Override
        public Filter getFilter() {
            // Created lazily once and reused, so every getFilter call returns the same filter
            // bound to this adapter.
            if (mCursorFilter == null) {
                mCursorFilter = new CursorFilter(this);
            }
            return mCursorFilter;
        }

        @Override
        public CharSequence convertToString(Cursor cursor) {
            // Filter results are turned into text with the cursor's toString, and a null cursor
            // gives "".
            return cursor == null ? "" : cursor.toString();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // swapCursor returns null when the same cursor is passed again, so the cursor in use
            // is never closed by this call.
            Cursor old = swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        }

        //替换游标并返回旧游标，游标未变时返回null
        private Cursor swapCursor(Cursor newCursor) {
            Cursor oldCursor = mCursor;
            if (newCursor == oldCursor) {
                return null;
            }
            // The old cursor stops reporting to this adapter before the new one is stored.
            if (oldCursor != null) {
                if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
                if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
            }
            mCursor = newCursor;
            if (newCursor != null) {
                if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
                if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
                // Each new cursor must also have an _id column, because getItemId reads it.
                mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
                mDataValid = true;
                notifyDataSetChanged();
            } else {
                // Without a cursor, the adapter counts 0 items and reports id 0.
                mRowIDColumn = -1;
                mDataValid = false;
                notifyDataSetChanged();
            }
            return oldCursor;
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // Without a provider, the current cursor is returned, and publishResults then skips
            // the change because it is the same cursor.
            if (mFilterQueryProvider != null) {
                return mFilterQueryProvider.runQuery(constraint);
            }
            return mCursor;
        }

        /**
         * Called when the {@link ContentObserver} on the cursor receives a change notification.
         * Does nothing by default; sub classes may override it.
         *
         * @see ContentObserver#onChange(boolean)
         */
        public void onContentChanged() {
        }

        /**
         * Its Handler binds to the thread that constructs the adapter, so change callbacks are
         * posted to that thread's Looper.
         */
        private class ChangeObserver extends ContentObserver {
            public ChangeObserver() {
                super(new Handler());
            }

            @Override
            public boolean deliverSelfNotifications() {
                // Also receives notifications caused by changes made through this same observer.
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                onContentChanged();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The base ContentObserver version forwards to onChange(boolean), which reaches
                // onContentChanged as well.
                super.onChange(selfChange, uri);
            }
        }

        /**
         * A cursor reports onChanged after a successful requery and onInvalidated after deactivate
         * or close; the valid flag tracks this, and either way the list redraws.
         */
        private class MyDataSetObserver extends DataSetObserver {
            @Override
            public void onChanged() {
                mDataValid = true;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mDataValid = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Filter that runs its queries through a {@link CursorFilterClient}, such as
     * {@link RecyclerViewCursorAdapter}.
     */
    static class CursorFilter extends Filter {
        /**
         * The client supplies both the query and the cursor swap; RecyclerViewCursorAdapter passes
         * itself.
         */
        CursorFilterClient mClient;

        interface CursorFilterClient {
            CharSequence convertToString(Cursor cursor);

            Cursor runQueryOnBackgroundThread(CharSequence constraint);

            Cursor getCursor();

            void changeCursor(Cursor cursor);
        }

        CursorFilter(CursorFilterClient client) {
            mClient = client;
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return mClient.convertToString((Cursor) resultValue);
        }

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; a null cursor gives count 0 and null values.
            Cursor cursor = mClient.runQueryOnBackgroundThread(constraint);
            FilterResults results = new FilterResults();
            if (cursor != null) {
                results.count = cursor.getCount();
                results.values = cursor;
            } else {
                results.count = 0;
                results.values = null;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the thread that started filtering; a null result or the cursor already in
            // use is ignored, and any other cursor replaces the current one through changeCursor,
            // which closes the old cursor.
            Cursor oldCursor = mClient.getCursor();

            if (results.values != null && results.values != oldCursor) {
                mClient.changeCursor((Cursor) results.values);
            }
        }
    }
}
