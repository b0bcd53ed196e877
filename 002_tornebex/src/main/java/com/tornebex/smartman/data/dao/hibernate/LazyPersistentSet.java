/*
 * A Hibernate PersistentSet whose Set operations first make sure a usable session exists, then run
 * the superclass operation, then finish any transaction they started. When the current session is
 * null or closed, reconnectSession begins a transaction through the set's own
 * SmHibernateDAOFactory. It reattaches the owner to that session and binds the set to it.
 * closeSession then commits, but only if the sessionOpenedByUs flag shows this set opened the
 * transaction, so a session supplied from outside is left alone. The class also implements
 * UserCollectionType, so Hibernate can create instances and use its element, copy and wrap hooks.
 */
package com.tornebex.smartman.data.dao.hibernate;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.collection.PersistentSet;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.persister.collection.CollectionPersister;
import org.hibernate.usertype.UserCollectionType;

public class LazyPersistentSet extends PersistentSet implements UserCollectionType
{
    private static final long serialVersionUID = -1607381869675055298L;
    /**
     * Each set has its own factory; it is used to begin and commit transactions and to fetch the
     * session.
     */
    private SmHibernateDAOFactory daoFactory = new SmHibernateDAOFactory();
    /**
     * Set by reconnectSession and cleared by closeSession, so a commit happens only after this set
     * began the transaction.
     */
    private boolean sessionOpenedByUs;
    
    public LazyPersistentSet()
    {
        super();
    }
    
    public LazyPersistentSet( SessionImplementor session, Set set )
    {
        super(session, set);
    }
    

    public LazyPersistentSet( SessionImplementor session )
    {
        super(session);
    }

    /**
     * Opens a transaction and attaches this set to its session when the
     * current session is missing or closed.
     */
    @SuppressWarnings("deprecation")
    private void reconnectSession() 
    {
        boolean reconnect = false;
        
        // A null session and a closed session are treated the same way: both trigger a reconnect.
        if ( getSession() == null )
            reconnect = true;
        else if ( !getSession().isOpen() )
            reconnect = true;

          if ( reconnect )
          {
              daoFactory.beginTransaction();
              Session s = daoFactory.getSession();
              SessionImplementor sessImpl = (SessionImplementor)s;
              // Locking the owner with LockMode.NONE associates the owning entity with the new
              // session without a database lock, so the collection has an owner in that session.
              if(this.getOwner() != null)
                  s.lock(this.getOwner(), LockMode.NONE);
              // The set is released from the old, closed session before being bound to the new one
              // with setCurrentSession.
              if(this.getSession() != null)
                  super.unsetSession(this.getSession());
              super.setCurrentSession(sessImpl);
              sessionOpenedByUs = true;
          }
    }

    private void closeSession() 
    {
        if(sessionOpenedByUs)
        {
            // The flag is cleared before the commit, so if commitTransaction throws, a later call
            // does not try to commit again.
            sessionOpenedByUs = false;
            daoFactory.commitTransaction();
        }
    }

    @Override
    public boolean afterInitialize() {
        return super.afterInitialize();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean add(Object o) 
    {
        // The same three steps wrap every overridden Set method below: reconnect, delegate to
        // PersistentSet, then commit if this set began the transaction.
        this.reconnectSession();
        boolean result = super.add(o);
        this.closeSession();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean addAll(Collection c) {
        this.reconnectSession();
        boolean result = super.addAll(c);
        this.closeSession();
        return result;
    }

    @Override
    public void clear() {
        this.reconnectSession();
        super.clear();
        this.closeSession();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean contains(Object o) {
        this.reconnectSession();
        boolean result = super.contains(o);
        this.closeSession();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean containsAll(Collection c) {
        this.reconnectSession();
        boolean result = super.containsAll(c);
        this.closeSession();
        return result;
    }

    @Override
    public boolean isEmpty() {
        this.reconnectSession();
        boolean result = super.isEmpty();
        this.closeSession();
        return result;
    }

    @Override
    public Iterator iterator() {
        this.reconnectSession();
        // The iterator is obtained while the session is bound; closeSession runs before the caller
        // starts iterating.
        Iterator iter = super.iterator();
        this.closeSession();
        return iter;
    }

    @Override
    public boolean remove(Object o) 
    {
        this.reconnectSession();
        boolean result = super.remove(o);
        this.closeSession();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean removeAll(Collection c) 
    {
        this.reconnectSession();
        boolean result = super.removeAll(c);
        this.closeSession();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean retainAll(Collection c) 
    {
        this.reconnectSession();
        boolean result = super.retainAll(c);
        this.closeSession();
        return result;
    }

    @Override
    public int size() 
    {
        this.reconnectSession();
        int result = super.size();
        this.closeSession();
        return result;
    }
    
    @Override
    public Object[] toArray()
    {
        this.reconnectSession();
        Object[] result = super.toArray();
        this.closeSession();
        return result;
    }

    @Override
    public Object[] toArray(Object[] a)
    {
        this.reconnectSession();
        Object[] result = super.toArray(a);
        this.closeSession();
        return result;
    }

    @Override
    public boolean contains(Object collection, Object obj) 
    {
        // A UserCollectionType hook working on any plain Set passed in, not on this instance.
        Set set = (Set)collection;
        return set.contains(obj);
    }

    @Override
    public Iterator getElementsIterator(Object collection) 
    {
        return ((Set)collection).iterator();
    }

    @Override
    public Object indexOf(Object collection, Object obj) 
    {
        // A set keeps no positions, so no index is returned for any element.
        return null;
    }

    @Override
    public Object instantiate() 
    {
        // Creates an unbound set with no session, for use as a plain collection value.
        return new LazyPersistentSet();
    }

    @SuppressWarnings("unchecked")
    @Override
    public PersistentCollection instantiate(SessionImplementor session, CollectionPersister persister) throws HibernateException 
    {
        // Binds the new set to the given session; the persister argument is not used.
        return new LazyPersistentSet(session);
    }

    @Override
    public Object replaceElements(Object collectionA, Object collectionB, CollectionPersister persister, Object owner, Map copyCache, SessionImplementor implementor) throws HibernateException 
    {
        // Copies A into B by clearing B and adding all of A, so A = {1, 2} and B = {3} leave B =
        // {1, 2}; the target set B is returned.
        Set setA = (Set)collectionA;
        Set setB = (Set)collectionB;
        setB.clear();
        setB.addAll(setA);
        return setB;
    }

    @SuppressWarnings("unchecked")
    @Override
    public PersistentCollection wrap(SessionImplementor session, Object colllection) {
        // Wraps an existing Set for the session as a plain PersistentSet, not as a
        // LazyPersistentSet.
        return new PersistentSet(session,(Set)colllection);
    }

}
