/*
 * Function object that builds an ExamRepository from the single Context argument it receives;
 * ExamRepository.Companion hands it to LazyHolder as the factory.
 */
package com.solraria.drivingtest450.database;

import android.content.Context;

final class ExamRepositoryConstructor extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    public static final ExamRepositoryConstructor instance = new ExamRepositoryConstructor();

    ExamRepositoryConstructor() {
        super(1, ExamRepository.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public final ExamRepository invoke(Object context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "p1");
        return new ExamRepository((Context) context, null);
    }
}
