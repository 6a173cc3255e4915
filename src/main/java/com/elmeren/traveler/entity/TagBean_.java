/*
 * Fixed static metadata for the TagBean entity: its names, entity id 5, its four stored
 * properties, and the cursor factory and id getter that TagBeanCursor uses. Each EntityInfo getter
 * just returns one of these static fields.
 */
package com.elmeren.traveler.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox generated metadata.
 */
public final class TagBean_ implements EntityInfo<TagBean> {

    public final static Class<TagBean> __ENTITY_CLASS = TagBean.class;

    public final static String __DB_NAME = "TagBean";

    public final static int __ENTITY_ID = 5;

    public final static String __ENTITY_NAME = "TagBean";

    public final static CursorFactory<TagBean> __CURSOR_FACTORY = new TagBeanCursor.Factory();

    public final static TagBeanIdGetter __ID_GETTER = new TagBeanIdGetter();

    /**
     * This must be declared before the Property fields: static fields initialize in text order,
     * and each Property receives __INSTANCE, which would still be null if it were declared later.
     */
    public final static TagBean_ __INSTANCE = new TagBean_();

    /**
     * The arguments are the index within __ALL_PROPERTIES (0 to 3 here), the property id that
     * TagBeanCursor reads, the Java type and the name; true marks this as the id property.
     */
    public final static Property<TagBean> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<TagBean> name =
            new Property<>(__INSTANCE, 1, 2, String.class, "name");

    public final static Property<TagBean> intOrder =
            new Property<>(__INSTANCE, 2, 3, Integer.class, "intOrder");

    public final static Property<TagBean> passwordAccess =
            new Property<>(__INSTANCE, 3, 4, Integer.class, "passwordAccess");

    /**
     * Built after the four Property fields so that it holds them rather than nulls; the array
     * order matches their indexes.
     */
    @SuppressWarnings("unchecked")
    public final static Property<TagBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            intOrder,
            passwordAccess
    };

    public final static Property<TagBean> __ID_PROPERTY = id;

    @Override
    public Property<TagBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<TagBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<TagBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<TagBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public Class<TagBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the ID of a {@link TagBean}.
     */
    public final static class TagBeanIdGetter implements IdGetter {
        @Override
        public final long getId(Object object) {
            TagBean entity = (TagBean) object;
            return entity.getId();
        }
    }

}
