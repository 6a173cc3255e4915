/*
 * Writes TagBean objects to an ObjectBox store. TagBean_ supplies the property ids and id getter,
 * and the nested Factory builds one cursor per transaction. put sends an object's non-null fields
 * to the store in one native collect call, then writes the returned id back onto the object.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for the {@link TagBean} entity type.
 */
public final class TagBeanCursor extends Cursor {
    /**
     * Creates {@link TagBeanCursor} instances.
     */
    public final static class Factory implements CursorFactory<TagBean> {
        @Override
        public final Cursor<TagBean> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new TagBeanCursor(tx, cursor, boxStoreForEntities);
        }
    }

    public final static TagBean_.TagBeanIdGetter idGetter = TagBean_.__ID_GETTER;

    /**
     * These property ids come from the TagBean_ metadata; put sends one beside each value so the
     * store can tell the fields apart.
     */
    public final static int __ID_name = TagBean_.name.id;
    public final static int __ID_intOrder = TagBean_.intOrder.id;
    public final static int __ID_passwordAccess = TagBean_.passwordAccess.id;

    /** @inheritdoc */
    @Override
    public final long getId(Object entity) {
        return idGetter.getId(entity);
    }

    public TagBeanCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, TagBean_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public final long put(Object entity) {
        TagBean object = (TagBean) entity;
        String name = object.getName();
        // A null field gets id 0 in place of its property id, so it is left out of the write; for
        // example, a null name sends id 0 with a null value.
        int __id1 = name != null ? __ID_name : 0;
        Integer intOrder = object.getIntOrder();
        // The value is unboxed only when its id is nonzero, so a null Integer is never unboxed; a
        // null intOrder sends id 0 and value 0.
        int __id3 = intOrder != null ? __ID_intOrder : 0;
        Integer passwordAccess = object.getPasswordAccess();
        int __id4 = passwordAccess != null ? __ID_passwordAccess : 0;

        long id = Cursor.collect313311(cursor, object.getId(), 3, __id1, name, 0, null, 0, null, 0, null,
                __id3, __id3 != 0 ? intOrder : 0,
                __id4, __id4 != 0 ? passwordAccess : 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0);
        // The id returned by the store is stored on the caller's object.
        object.setId(id);
        return id;
    }
}
