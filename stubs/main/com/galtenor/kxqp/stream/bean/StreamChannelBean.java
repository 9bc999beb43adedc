// Stand-in for the news-stream SDK (com.galtenor.kxqp.stream): one channel tab of the news pager,
// its title and the page fragment showing it.
package com.galtenor.kxqp.stream.bean;

import com.mibelor.maid.main.StreamChannelFragment;

public class StreamChannelBean {
    public String title;
    public StreamChannelFragment jrttChannelFragment;
}
