/*
 * Writes ChannelBean objects into an ObjectBox store, using the property ids declared in
 * ChannelBean_. put sends the four string fields in one native collect call. It then sends the id
 * and the four numeric fields in a second call and writes the id that call returns back into the
 * bean. Factory lets the store build one of these cursors for a transaction.
 */
package com.elmeren.traveler.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class ChannelBeanCursor
  extends Cursor<ChannelBean>
{
  /**
   * Shares the getter object held by ChannelBean_ rather than creating another.
   */
  public static final ChannelBean_.ChannelBeanIdGetter idGetter = ChannelBean_.__ID_GETTER;
  
  /**
   * Each constant copies a Property id from ChannelBean_, for example nameColumn is 3 and
   * uidColumn is 9. Changing an id there changes the column written here.
   */
  public static final int channelIdColumn = ChannelBean_.channelId.id;
  public static final int nameColumn = ChannelBean_.name.id;
  public static final int channelNumberColumn = ChannelBean_.channelNumber.id;
  public static final int tagsColumn = ChannelBean_.tags.id;
  public static final int intOrderColumn = ChannelBean_.intOrder.id;
  public static final int playbackColumn = ChannelBean_.playback.id;
  public static final int countryCodeColumn = ChannelBean_.countryCode.id;
  public static final int uidColumn = ChannelBean_.uid.id;
  
  public ChannelBeanCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
  {
    super(transaction, cursorHandle, ChannelBean_.__INSTANCE, boxStore);
  }
  
  /**
   * A bean with no id yet reports 0.
   */
  @Override
  public final long getId(ChannelBean channel)
  {
    Long id = channel.getId();
    return id != null ? id.longValue() : 0L;
  }
  
  /**
   * For example, a new bean has a null id, name "A" and null tags. The first call passes column 3
   * with "A" and 0 for tags. The second call passes id 0, which ObjectBox treats as a new object,
   * and the id it assigns is stored by setId. A later put of the same bean then carries that id.
   */
  @Override
  public final long put(ChannelBean channel)
  {
    // Null values are passed with property id 0 so they are skipped
    String name = channel.getName();
    int nameProp = name != null ? nameColumn : 0;
    String tags = channel.getTags();
    int tagsProp = tags != null ? tagsColumn : 0;
    String countryCode = channel.getCountryCode();
    int countryCodeProp = countryCode != null ? countryCodeColumn : 0;
    String uid = channel.getUid();
    int uidProp = uid != null ? uidColumn : 0;
    // This call is given 0 as the id and its result is ignored. Only the following numeric call
    // receives the real id and yields the stored id.
    Cursor.collect400000(this.cursor, 0L, 1, nameProp, name, tagsProp, tags, countryCodeProp, countryCode, uidProp, uid);
    Long id = channel.getId();
    Long channelId = channel.getChannelId();
    int channelIdProp = channelId != null ? channelIdColumn : 0;
    Integer channelNumber = channel.getChannelNumber();
    int channelNumberProp = channelNumber != null ? channelNumberColumn : 0;
    Integer intOrder = channel.getIntOrder();
    int intOrderProp = intOrder != null ? intOrderColumn : 0;
    Integer playback = channel.getPlayback();
    int playbackProp = playback != null ? playbackColumn : 0;
    // Integer values are widened to long to fill the numeric slots. A null field sends property 0
    // with value 0L, so it is skipped and not written as zero.
    long newId = Cursor.collect004000(this.cursor, id != null ? id.longValue() : 0L, 2, channelIdProp, channelIdProp != 0 ? channelId.longValue() : 0L, channelNumberProp, channelNumberProp != 0 ? channelNumber.intValue() : 0L, intOrderProp, intOrderProp != 0 ? intOrder.intValue() : 0L, playbackProp, playbackProp != 0 ? playback.intValue() : 0L);
    // Writing the id back keeps the bean in step with the store, so getId returns it afterwards.
    channel.setId(newId);
    return newId;
  }
  
  /**
   * Hands the store a new ChannelBeanCursor bound to the given transaction and native cursor
   * handle.
   */
  public static final class Factory
    implements CursorFactory<ChannelBean>
  {
    @Override
    public final Cursor<ChannelBean> createCursor(Transaction transaction, long cursorHandle, BoxStore boxStore)
    {
      return new ChannelBeanCursor(transaction, cursorHandle, boxStore);
    }
  }
}
