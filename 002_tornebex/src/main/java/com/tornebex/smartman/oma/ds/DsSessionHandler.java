/*
 * Binds one session id to one remotely created sync bean and forwards each request to it. The
 * constructor looks up the bean home under "ejb/OmaSync" and then creates the bean through
 * setSessionId. processMessage delegates to that bean, and close removes it. The creation time
 * recorded here is what the owning cache uses to expire the handler.
 */
package com.tornebex.smartman.oma.ds;

import com.tornebex.smartman.oma.SessionSlotProvider;
import com.tornebex.smartman.oma.SyncMLRequest;
import com.tornebex.smartman.oma.SyncMLResponse;
import com.tornebex.smartman.oma.ds.interfaces.OmaSync;
import com.tornebex.smartman.oma.ds.interfaces.OmaSyncHome;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DsSessionHandler
{
    private long            		creationDate = 0;
    private String          		sessionId = null;
    private OmaSync         		syncBean = null;
    private OmaSyncHome     		home = null;
    private SessionSlotProvider	sessionSlotProvider;
    
    
    public DsSessionHandler( String sessionId, SessionSlotProvider sessionSlotProvider ) throws NamingException, Exception  
    {
        InitialContext ctx = new InitialContext();
        home = (OmaSyncHome)ctx.lookup( "ejb/OmaSync" );
        
        // The provider must be assigned before setSessionId below, because that method passes it
        // to home.create.
        this.sessionSlotProvider = sessionSlotProvider;
        
        // This is set once at construction and not updated by later setSessionId calls or by
        // messages, so the age counts from the handler's creation.
        this.creationDate = System.currentTimeMillis();
        setSessionId( sessionId );
    }
    
    
    public SyncMLResponse processMessage( SyncMLRequest request ) throws Exception
    {
        return syncBean.processMessage( request );
    }
    
    
    /**
     * Every call creates a fresh bean through home.create and replaces the reference held here.
     */
    public void setSessionId( String sid ) throws Exception
    {
        this.syncBean   = home.create( sid, sessionSlotProvider );
        this.sessionId  = sid;
    }
    
    public String getSessionId()
    {
        return this.sessionId;
    }
    
    
    public void close() throws Exception
    {
        // Both removal failures are wrapped in a plain Exception with the original as cause, so
        // callers handle a single type.
        try 
        { 
            syncBean.remove();
        }
        catch( RemoveException e ) { throw new Exception("Error closing the SyncHandler", e); }  
        catch( EJBException e )    { throw new Exception("Error closing the SyncHandler", e); } 
    }
    
    
    public long getCreationDate()
    {
        return this.creationDate;
    }

    
}
