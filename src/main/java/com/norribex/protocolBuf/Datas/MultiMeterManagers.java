/*
 * Converts multimeter readings between the local UpMultimeterDatas entity and the
 * MultiMeterManager Portfolio/Quote messages, and holds one decoded quote as a message head plus
 * its reading. On the way out, toUpMultiPortfolio or toPortfolio pass each reading through
 * Formatmeters, which copies it with null strings replaced by "". FormatQuoteMeters then builds
 * the nested message and wraps it in a Quote under the given head. On the way in, fromUPDatasQuote
 * splits a Portfolio into one instance per quote and rebuilds each reading through FormatMeters.
 * The static methods share no state.
 */
package com.norribex.protocolBuf.Datas;

import com.norribex.androidclient.entity.UpMultimeterDatas;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于多用表的传输
 */
public class MultiMeterManagers {
    /**
     * 用户的信息选项
     */
    private String msgHead;
    /**
     * 具体信息
     */
    private UpMultimeterDatas upMultimeterDatas;

    public String getMsgHead() {
        return msgHead;
    }

    public void setMsgHead(String msgHead) {
        this.msgHead = msgHead;
    }

    public UpMultimeterDatas getUpMultimeterDatas() {
        return upMultimeterDatas;
    }

    public void setUpMultimeterDatas(UpMultimeterDatas upMultimeterDatas) {
        this.upMultimeterDatas = upMultimeterDatas;
    }

    /**
     * 根据传递过来的本地多用表的数据获得相对应的组合对象数据
     */
    public static MultiMeterManager.Portfolio toUpMultiPortfolio(
            String msgHead, List<UpMultimeterDatas> mtDatas) {
        // Sized to the input, so the list never has to grow. A null list throws
        // NullPointerException here, and an empty list yields a Portfolio with no quotes.
        List<MultiMeterManager.Quote> quotes = new ArrayList<>(
                mtDatas.size());
        // Quotes keep the list's order and all of them get the same msgHead. Reassigning meter
        // changes only the loop variable, not the caller's list, and a null element throws inside
        // Formatmeters.
        for (UpMultimeterDatas meter : mtDatas) {
            meter = Formatmeters(meter);
            MultiMeterManager.Quote quote = FormatQuoteMeters(msgHead, meter);
            quotes.add(quote);
        }
        return MultiMeterManager.Portfolio.newBuilder().addAllQuote(quotes)
                .build();
    }

    /**
     * 这里序列化会出现错误，主要是meter为空的数据 进行判断
     */
    public static MultiMeterManager.Portfolio toPortfolio(String msgHead,
                                                          UpMultimeterDatas multimeter) {
        // Builds a one-quote Portfolio from the normalized copy, so the caller's object keeps any
        // nulls it had.
        UpMultimeterDatas meter = Formatmeters(multimeter);
        MultiMeterManager.Quote quote = FormatQuoteMeters(msgHead, meter);
        return MultiMeterManager.Portfolio.newBuilder().addQuote(quote).build();
    }


    /**
     * 获取数组集合数据
     */
    public static MultiMeterManagers[] fromUPDatasQuote(
            MultiMeterManager.Portfolio p) {
        // One slot per quote, filled in the Portfolio's order; an empty Portfolio gives an empty
        // array, never null.
        MultiMeterManagers[] multi = new MultiMeterManagers[p.getQuoteCount()];
        for (int i = 0; i < multi.length; i++) {
            multi[i] = fromUPDatasQuote(p.getQuote(i));
        }
        return multi;
    }

    /**
     * 获取具体对象中的数据
     */
    public static MultiMeterManagers fromUPDatasQuote(
            MultiMeterManager.Quote quote) {
        // Only msgHead and the reading are carried over, and the reading is a fresh local object
        // built by FormatMeters.
        MultiMeterManagers meters = new MultiMeterManagers();
        meters.setMsgHead(quote.getMsgHead());
        UpMultimeterDatas multiMeter = FormatMeters(quote);
        meters.setUpMultimeterDatas(multiMeter);
        return meters;
    }

    /**
     * 生成相关的多用表对象
     */
    public static MultiMeterManager.Quote FormatQuoteMeters(String msgHead,
                                                            UpMultimeterDatas multimeter) {
        // Normalizing here as well lets callers pass a raw entity directly. Every string field
        // then reaches the builder as its value or "", while data, flag, cycle and the paging
        // counts are copied as they come.
        UpMultimeterDatas meter = Formatmeters(multimeter);
        MultiMeterManager.Quote.UpMultimeterDatas m = MultiMeterManager.Quote.UpMultimeterDatas
                .newBuilder().setID(meter.getID())
                .setUserName(meter.getUserName()).setData(meter.getData())
                .setFun(meter.getFun()).setTime(meter.getTime())
                .setUnit(meter.getUnit()).setFlag(meter.getFlag())
                .setCycle(meter.getCycle()).setMeterType(meter.getMeterType())
                .setStartTime(meter.getStartTime())
                .setEndTime(meter.getEndTime())
                .setTotalNum(meter.getTotalNum())
                .setCurrentPage(meter.getCurrentPage())
                .setPageSize(meter.getPageSize()).build();
        // The head and the nested reading travel together in one Quote, which the callers wrap in
        // a Portfolio.
        return MultiMeterManager.Quote.newBuilder().setMsgHead(msgHead)
                .setUpMultimeterDatas(m).build();
    }

    /**
     * 对多用表数据进行对象的判断
     */
    public static UpMultimeterDatas Formatmeters(UpMultimeterDatas meter) {
        // A new object is filled, so the argument is left unchanged and a null argument throws at
        // the first getter. String fields get the null-to-"" rule, while data, flag, cycle,
        // totalNum, currentPage and pageSize are copied without checks.
        UpMultimeterDatas formatMt9969 = new UpMultimeterDatas();
        formatMt9969.setID(meter.getID() == null ? "" : meter.getID());
        formatMt9969.setUserName(meter.getUserName() == null ? "" : meter
                .getUserName());
        formatMt9969.setFun(meter.getFun() == null ? "" : meter.getFun());
        formatMt9969.setData(meter.getData());
        formatMt9969.setUnit(meter.getUnit() == null ? "" : meter.getUnit());
        formatMt9969.setTime(meter.getTime() == null ? "" : meter.getTime());
        formatMt9969.setFlag(meter.getFlag());
        formatMt9969.setCycle(meter.getCycle());
        formatMt9969.setMeterType(meter.getMeterType() == null ? "" : meter
                .getMeterType());
        formatMt9969.setStartTime(meter.getStartTime() == null ? "" : meter
                .getStartTime());
        formatMt9969.setEndTime(meter.getEndTime() == null ? "" : meter
                .getEndTime());
        formatMt9969.setTotalNum(meter.getTotalNum());
        formatMt9969.setCurrentPage(meter.getCurrentPage());
        formatMt9969.setPageSize(meter.getPageSize());
        return formatMt9969;
    }

    /**
     * 从序列化的对象组合成相对应的本地多用表数据
     */
    public static UpMultimeterDatas FormatMeters(MultiMeterManager.Quote quote) {
        UpMultimeterDatas meter = new UpMultimeterDatas();
        // All values are read out first and then written with the same null-to-"" rule as
        // Formatmeters, so the local object never holds null strings.
        MultiMeterManager.Quote.UpMultimeterDatas multiMeter = quote.getUpMultimeterDatas();
        String meterID = multiMeter.getID();
        String userName = multiMeter.getUserName();
        String meterFun = multiMeter.getFun();
        double meterData = multiMeter.getData();
        String meterUnit = multiMeter.getUnit();
        String meterTime = multiMeter.getTime();
        // Flag, cycle and the three paging counts are narrowed with (int) casts, so a value
        // outside int range is altered by the cast rather than rejected.
        int meterFlag = (int) multiMeter.getFlag();
        int Cycle = (int) multiMeter.getCycle();
        String meterType = multiMeter.getMeterType();
        String startTime = multiMeter.getStartTime();
        String endTime = multiMeter.getEndTime();
        int totalNum = (int) multiMeter.getTotalNum();
        int currentPage = (int) multiMeter.getCurrentPage();
        int pageSize = (int) multiMeter.getPageSize();
        meter.setID(meterID == null ? "" : meterID);
        meter.setUserName(userName == null ? "" : userName);
        meter.setFun(meterFun == null ? "" : meterFun);
        meter.setData(meterData);
        meter.setUnit(meterUnit == null ? "" : meterUnit);
        meter.setTime(meterTime == null ? "" : meterTime);
        meter.setFlag(meterFlag);
        meter.setCycle(Cycle);
        meter.setMeterType(meterType == null ? "" : meterType);
        meter.setStartTime(startTime == null ? "" : startTime);
        meter.setEndTime(endTime == null ? "" : endTime);
        meter.setTotalNum(totalNum);
        meter.setCurrentPage(currentPage);
        meter.setPageSize(pageSize);
        return meter;
    }


}
