/*
 * Sends one SOAP 1.1 request through ksoap2 to fetch news records of a given type, and maps each
 * returned record into a NewsBean. The static fields build the endpoint and the namespace, and the
 * namespace also prefixes the method name to form the SOAP action. The response body is walked as
 * a container whose first property holds one child object per record. Any failure while reading it
 * returns null instead of a partial list.
 */
package com.evrotix.ws;

import com.evrotix.ui.fragment.news.yl.NewsBean;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * WebService服务管理
 */
public class MyWsManager {

    // 去掉末尾的 "/"
    static String SERVER_URL ="https://service.example/JoyMainService.asmx/".substring(0,"https://service.example/JoyMainService.asmx/".length()-1);
    static String nameSpace = "http://tempuri.org/";

    /**
     * The trimmed SERVER_URL followed by ?wsdl is the address given to the transport. Trimming the
     * trailing slash keeps a slash from coming just before the question mark.
     */
    static String wsdlUrl = new StringBuffer().append(SERVER_URL).append("?").append("wsdl").toString();


    /**
     * 获取消息列表，失败时返回 null
     * @param newsType 新闻类型
     */
    public List<NewsBean> getNewsInfoWS(String newsType) {
        String methodName = "getNewsInfo";
        String soapAction = nameSpace+methodName;

        List<NewsBean> listNews = new ArrayList<NewsBean>();

        SoapObject rpc = new SoapObject(nameSpace, methodName);
        rpc.addProperty("newsType", newsType);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.bodyOut = rpc;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE transport = new HttpTransportSE(wsdlUrl);
        try {
            // A failed call is only logged and the method continues. Whether data comes back is
            // decided by the read of bodyIn below.
            transport.call(soapAction, envelope);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try
        {
            SoapObject object = (SoapObject)envelope.bodyIn;
            // Each child of this first property must be a SoapObject that holds every field read
            // below. Otherwise the whole result becomes null.
            SoapObject detail = (SoapObject)object.getProperty(0);
            for(int i=0; i<detail.getPropertyCount(); i++)
            {
                SoapObject record = (SoapObject)detail.getProperty(i);
                NewsBean newsBean = new NewsBean();
                newsBean.id = record.getProperty("id").toString();
                newsBean.title = record.getProperty("title").toString();
                newsBean.desc = record.getProperty("desc").toString();
                newsBean.img = record.getProperty("img").toString();
                newsBean.sorts = record.getProperty("sorts").toString();
                newsBean.create_dt = record.getProperty("create_dt").toString();
                // issubject is not read from the response, and every bean built here gets the
                // string 0.
                newsBean.issubject = "0";
                newsBean.click_num = record.getProperty("click_num").toString();//点击量
                newsBean.parise_num = record.getProperty("parise_num").toString();//点赞量
                newsBean.tag = record.getProperty("tag").toString();
                newsBean.disptype = record.getProperty("dispType").toString();

                listNews.add(newsBean);
            }
        }
        catch (Exception e)
        {
            listNews = null;
        }

        return listNews;
    }
}
