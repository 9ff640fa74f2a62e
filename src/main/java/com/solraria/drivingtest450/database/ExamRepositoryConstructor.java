package com.solraria.drivingtest450.database;

import android.content.Context;

/**
 * Function object handed to LazyHolder to build an ExamRepository from a Context.
 */
final class ExamRepositoryConstructor extends h.s.c.h_2 implements h.s.b.l<Context, ExamRepository> {
    public static final ExamRepositoryConstructor instance = new ExamRepositoryConstructor();

    ExamRepositoryConstructor() {
        super(1, ExamRepository.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final ExamRepository g(Context context) {
        h.s.c.i_2.e(context, "p1");
        return new ExamRepository(context, null);
    }
}
