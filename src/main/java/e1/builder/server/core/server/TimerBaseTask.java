/*
 * Base timer task holding the data processor that Server assigns before scheduling. Its own run
 * does nothing, so subclasses supply the work.
 */
package e1.builder.server.core.server;

import java.util.TimerTask;

public class TimerBaseTask extends TimerTask {

    protected IDataProcessor processor = null;

    public void setProcessor(IDataProcessor processor) {
        this.processor = processor;
    }
    
    public IDataProcessor getProcessor()
    {
    	return processor;
    }

    @Override
    public void run()
    {
        
    }
}
