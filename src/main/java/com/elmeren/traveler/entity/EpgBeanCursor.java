/*
 * Writes EpgBean objects into ObjectBox. put sends the two strings and the three Integer fields in
 * one wider native collect call and then stores the returned id on the bean. Column ids come from
 * EpgBean_, and Factory creates a cursor for each transaction.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class EpgBeanCursor
  extends Cursor<EpgBean>
{
  public static final EpgBean_.EpgBeanIdGetter idGetter = EpgBean_.__ID_GETTER;
  
  /**
   * These copy ids 2 to 6 from EpgBean_: channelId 2, name 3, description 4, beginTime 5 and
   * endTime 6.
   */
  public static final int channelIdColumn = EpgBean_.channelId.id;
  public static final int nameColumn = EpgBean_.name.id;
  public static final int descriptionColumn = EpgBean_.description.id;
  public static final int beginTimeColumn = EpgBean_.beginTime.id;
  public static final int endTimeColumn = EpgBean_.endTime.id;
  
  public EpgBeanCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
  {
    super(transaction, cursorHandle, EpgBean_.__INSTANCE, boxStore);
  }
  
  @Override
  public final long getId(EpgBean epg)
  {
    Long id = epg.getId();
    return id != null ? id.longValue() : 0L;
  }
  
  /**
   * Everything goes in a single call, unlike ChannelBeanCursor, which splits strings and numbers
   * across two calls.
   */
  @Override
  public final long put(EpgBean epg)
  {
    // Null values are passed with property id 0 so they are skipped
    Long id = epg.getId();
    String name = epg.getName();
    int nameProp = name != null ? nameColumn : 0;
    String description = epg.getDescription();
    int descriptionProp = description != null ? descriptionColumn : 0;
    Integer channelId = epg.getChannelId();
    int channelIdProp = channelId != null ? channelIdColumn : 0;
    Integer beginTime = epg.getBeginTime();
    int beginTimeProp = beginTime != null ? beginTimeColumn : 0;
    Integer endTime = epg.getEndTime();
    int endTimeProp = endTime != null ? endTimeColumn : 0;
    // The two "0, null" pairs fill string-like slots this entity does not use. channelId,
    // beginTime and endTime are sent as longs, and the trailing zero pairs fill unused numeric
    // slots. For example, a null beginTime sends property 0 with 0L, so nothing is written for it.
    long newId = Cursor.collect313311(this.cursor, id != null ? id.longValue() : 0L, 3, nameProp, name, descriptionProp, description, 0, null, 0, null, channelIdProp, channelIdProp != 0 ? channelId.intValue() : 0L, beginTimeProp, beginTimeProp != 0 ? beginTime.intValue() : 0L, endTimeProp, endTimeProp != 0 ? endTime.intValue() : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0D);
    // The bean keeps the stored id, so a later put targets the same object.
    epg.setId(newId);
    return newId;
  }
  
  /**
   * Builds an EpgBeanCursor for the given transaction and native handle.
   */
  public static final class Factory
    implements CursorFactory<EpgBean>
  {
    @Override
    public final Cursor<EpgBean> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
    {
      return new EpgBeanCursor(transaction, cursorHandle, boxStore);
    }
  }
}
